// Stand-in for the host platform's full-text compare types: equal, or word match.
package kd.bos.fulltext;

public enum FTCompare {
    EQ, MATCH
}
