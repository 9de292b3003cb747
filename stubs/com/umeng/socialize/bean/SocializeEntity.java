// Stand-in written for this project: replaces the Umeng social SDK's share entity.
package com.umeng.socialize.bean;

/** Describes the service a share result belongs to; handed to share listeners. */
public class SocializeEntity {
    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
