package com.jj.base.data;

import java.io.Serializable;

/**
 * Base of the entities kept in the local database; they travel in intents as Serializable.
 */
public class EntityBase implements Serializable {

	/**
	 * Changing it makes instances serialized by other builds unreadable.
	 */
	private static final long serialVersionUID = 1L;
}
