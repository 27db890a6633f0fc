// Stand-in for Mojang's authlib (com.mojang.authlib.properties.Property): a named, optionally signed value.
package com.mojang.authlib.properties;

public class Property {
    private final String value;
    private final String signature;

    public Property(String name, String value) {
        this(name, value, null);
    }

    /**
     * Ignores the name, which authlib's Property keeps and returns.
     */
    public Property(String name, String value, String signature) {
        this.value = value;
        this.signature = signature;
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }
}
