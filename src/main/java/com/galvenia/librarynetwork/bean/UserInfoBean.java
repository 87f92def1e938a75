package com.galvenia.librarynetwork.bean;

/**
 * Account detail from the sign server (user/api/detail/v1), handed to the friend info view as is.
 * No field of it is read in the app.
 */
public class UserInfoBean {
}
