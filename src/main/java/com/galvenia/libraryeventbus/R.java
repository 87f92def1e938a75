package com.galvenia.libraryeventbus;

public final class R {
    	private R(){}
    //空Rclass
    }
