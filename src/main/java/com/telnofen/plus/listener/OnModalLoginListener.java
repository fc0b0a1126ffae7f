/*
 * Callback receiving the token string from a modal login.
 */
package com.telnofen.plus.listener;

public interface OnModalLoginListener {

	void onLogin(String token);
}
