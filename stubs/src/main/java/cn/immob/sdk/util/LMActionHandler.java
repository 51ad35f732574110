// Stand-in for Lmmob's SDK (an ad service, not rebuilt): the class the adapter probes for.
package cn.immob.sdk.util;

public class LMActionHandler {
}
