// Stand-in for the host platform's language enum.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US
}
