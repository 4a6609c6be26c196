#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): prepares the unpacked AARs, puts their classes
# on the classpath, generates R with Debian's aapt and the resource package
# Robolectric loads. Usage: resources.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar

for aar in "$aars"/files/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$aars/$name" ] || unzip -q -o "$aar" -d "$aars/$name"
done

# androidx.core 1.9 declares an API-31 attribute that aapt v1 with the API-29 framework refuses.
sed -i 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' \
    "$aars/core-1.9.0/res/values/values.xml"
# aapt v1 knows ids only in their <item type="id"> form (lifecycle-runtime 2.3 uses <id>).
sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$aars"/*/res/values/values.xml

# Support-library AARs rewritten to AndroidX.
for in in "$target"/jetify/in/*.aar; do
    name=$(basename "$in" .aar)
    [ -d "$aars/jetified.$name" ] && continue
    java -cp "$target/jetify/tool/*" "$base/build/Jetify.java" "$in" "$target/jetify/$name.aar"
    mkdir -p "$aars/jetified.$name"
    unzip -q -o "$target/jetify/$name.aar" -d "$aars/jetified.$name"
done

# The AARs' classes go to target/classes, which is on the compile and test classpaths.
if [ ! -f "$target/aar-classes.done" ]; then
    mkdir -p "$target/classes"
    for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    touch "$target/aar-classes.done"
fi

# R for the app and every library package, and the resource package.
res=(-S "$base/src/main/res")
packages=()
for dir in "$aars"/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

mkdir -p "$target/generated-test-resources/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.fenrenex\n' \
    "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" \
    > "$target/generated-test-resources/com/android/tools/test_config.properties"
