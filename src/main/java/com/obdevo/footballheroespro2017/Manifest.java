package com.obdevo.footballheroespro2017;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public final static class permission {
            /**
             * Generated from the app manifest. The name is built on the package name.
             */
            public final static String C2D_MESSAGE = "com.obdevo.footballheroespro2017.permission.C2D_MESSAGE";
    }
}
