/*
 * Static registry holding one implementation each of the SIP, SBox and app service interfaces.
 * Each register call replaces the previous value. The fields stay null until registered, so
 * registration has to happen before any caller reads them.
 */
package com.galvenia.librarycommon.functionservice;

public class FunctionServiceManager {
    public static ISipFuctionService sipFuctionService;
    public static ISBoxFunctionService sBoxFunctionService;
    public static IAppFunctionService appFunctionService;

    public static void resgisterSipFuctionService(ISipFuctionService service){
        sipFuctionService = service;
    }

    public static void resgistersBoxFunctionService(ISBoxFunctionService service){
        sBoxFunctionService = service;
    }

    public static void resgisterAppFunctionService(IAppFunctionService service){
        appFunctionService = service;
    }

}
