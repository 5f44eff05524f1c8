/* Stand-in for Baidu Mobile Stats' MtjConfig (see StatService): the push platforms this project names. */
package com.baidu.mobstat;

public class MtjConfig {
    public enum PushPlatform {
        JIGUANG
    }
}
