/*
 * Callback interface whose only method receives a destination index.
 */
package com.zennomex.fashion.view.camera;

public interface PageSelect
{
	public void select(int destIndex);
}
