package com.lanvovex.waw.model;

/** A grid row: a picture or an ad. */
public enum RowType {
    NORMAL, ADS
}
