/*
 * Declares the HTTP endpoints as Retrofit calls: each method issues a POST relative to the base
 * URL, mostly form-encoded, and returns an RxJava Observable that emits the parsed response body.
 * Most responses are wrapped in ResponseObject, with the payload type as its parameter.
 */
package com.fenrenex.http;

import com.fenrenex.model.LoginHelper;
import com.fenrenex.model.ResponseObject;
import com.fenrenex.model.UserModel;
import com.fenrenex.model.VersionModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface ApiService {

    @FormUrlEncoded
    @POST("easydevice/user/login")
    Observable<ResponseObject<List<LoginHelper>>> login(@Field("user_mobile") String account, @Field("user_pwd") String pwd, @Field("org_id") String org_id);

    @FormUrlEncoded
    @POST("easydevice/user/register")
    Observable<ResponseObject<UserModel>> register(@Field("user_mobile") String mobile, @Field("user_pwd") String pwd, @Field("org_id") String org_id,@Field("isVerify") String isVerify);

    @FormUrlEncoded
    @POST("easydevice/user/modifyPassword")
    Observable<ResponseObject<List<UserModel>>> changePass(@Field("user_mobile") String mobile, @Field("old_pwd") String oldPassword, @Field("org_id") String org_id,@Field("new_pwd") String newPassword);

    @FormUrlEncoded
    @POST("easydevice/user/lostPassword")
    Observable<ResponseObject<List<UserModel>>> forgetPassword(@Field("user_mobile") String mobile, @Field("user_pwd") String password, @Field("org_id") String org_id);

    @FormUrlEncoded
    @POST("UthinkB2B_LZ/identify")
    Observable<ResponseObject> getSMSCode(@Field("cMob") String cMob);

    @FormUrlEncoded
    @POST("easydevice/user/updateUserInfo")
    Observable<ResponseObject<UserModel>> updateUserProfile(@FieldMap Map<String, String> params);

    @Multipart
    @POST("easydevice/user/upload")
    Observable<Map<String,String>> uploadUserPhoto(@Part MultipartBody.Part file, @Part("user_id") RequestBody user_id,@Part("token") RequestBody token);

    @FormUrlEncoded
    @POST("easydevice/page/getAppPages")
    Observable<ResponseObject<List<Map<String, String>>>> getWelcomePage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("easydevice/valuesetting/getValueSettingList")
    Observable<ResponseObject<List<VersionModel>>> checkNewVersion(@Field("org_id") String org_id, @Field("var_name") String var_name);

    @FormUrlEncoded
    @POST("easydevice/eqp/uploadEqpData_btooth_MCube")
    Observable<ResponseObject> uploadSportData(@FieldMap Map<String, String> params);
}
