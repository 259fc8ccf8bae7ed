package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for a key, secret and merchant ID. There is no setter for the secret or the merchant
 * ID, so only the key can change after parsing.
 */
public final class ApiCredentials implements Serializable
{
    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("secret")
    private String secret;

    /**
     * The JSON key is "merchandId". Renaming it stops merchantId from being filled.
     */
    @Expose
    @SerializedName("merchandId")
    private String merchantId;

    /**
     * Returns the key that is used for identification.
     *
     * @return Key
     */
    public final String getKey() {

        return key;
    }

    /**
     * Returns the Merchand Id for successful identification.
     *
     * @return Merchand Id
     */
    public final String getMerchantId() {

        return merchantId;
    }

    /**
     * Returns the secret that is used fpr security purpose.
     *
     * @return Secret
     */
    public final String getSecret() {

        return secret;
    }

    public final void setKey(String value) {

        key = value;
    }
}
