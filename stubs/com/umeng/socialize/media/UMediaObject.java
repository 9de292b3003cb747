// Stand-in written for this project: replaces the Umeng social SDK's media base type.
package com.umeng.socialize.media;

/** Anything that can be set as the media of a share: an image or a share content. */
public abstract class UMediaObject {
}
