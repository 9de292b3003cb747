/*
 * Seven plain constants; ordinals follow declaration order, so reordering changes them.
 */
package com.jj.ipoem;

public enum JJPoemType 
{
	EMain,
	EPoemUn,
	EPoemMy,
	EPoemMyShare,
	EPoemGoodMost,
	EPomeBadMost,
	EPoemShareMost
}
