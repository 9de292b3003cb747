// Stand-in written for this project: replaces the Umeng social SDK's share entity.
package com.umeng.socialize.bean;

/** The service a share result belongs to; handed to share listeners. */
public class SocializeEntity {
}
