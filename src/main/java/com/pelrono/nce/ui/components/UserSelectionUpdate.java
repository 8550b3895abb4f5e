/*
 * Carries whether the user approved, with an associated message id.
 */
package com.pelrono.nce.ui.components;

public class UserSelectionUpdate {

	public boolean userApproved;
	public int messageId;
}
