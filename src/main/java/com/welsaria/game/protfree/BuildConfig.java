package com.welsaria.game.protfree;

public final class BuildConfig {
	
	public static final boolean DEBUG = false;

}
