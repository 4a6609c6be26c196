package com.fenrenex.model;

/** One entry of the login reply's payload (ApiService.login). */
public class LoginHelper {
}
