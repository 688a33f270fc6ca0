package no.pelnora.util;

import java.io.File;

public final class PathChecker {

	private PathChecker() {
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}
}
