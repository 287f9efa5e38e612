package com.landalin.jntv.task;

import java.util.UUID;

/**
 * Makes the GUID that names an uploaded file.
 */
public class GUID {

	public static UUID randomGUID() {
		return UUID.randomUUID();
	}
}
