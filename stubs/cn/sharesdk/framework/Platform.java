/* Stand-in for the host share framework's Platform: the type that a plug-in's platform class extends. */
package cn.sharesdk.framework;

public abstract class Platform {
    /** The id by which the host knows this platform. */
    public abstract int getPlatformId();
}
