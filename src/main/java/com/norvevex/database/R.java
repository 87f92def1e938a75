package com.norvevex.database;

public final class R {
    private R() {}

}
