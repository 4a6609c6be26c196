package com.fenrenex.model;

/** One entry of the version-setting list (ApiService.checkNewVersion). */
public class VersionModel {
}
