/*
 * Gson model of a channel login reply: the channel token and offline sign at the top level, and an
 * entity holding openid and account.
 */
package com.evvenia.gup.api;

/**
 * Reply of the channel login (Gson), or the "channel_info" object of an account reply.
 * entity.openid becomes the game's accid.
 */
public class ConvertAccountBean {

    /** channel token */
    String token;

    /** offline sign */
    String sign;

    Entity entity;

    static class Entity {
        String openid;
        String account;
    }
}
