package com.fenvavia.xinshoushu.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The SDK's config file (XSS.config in the XSS.data asset): Java properties text in UTF-8.
 */
final class ConfigFile extends Properties {

    @Override
    public synchronized void load(InputStream in) throws IOException {
        load(new InputStreamReader(in, "UTF-8"));
    }
}
