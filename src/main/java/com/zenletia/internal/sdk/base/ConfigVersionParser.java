/*
 * Decoding parser for the SDK config response; it takes data.version as the config version, or 0
 * when the field is absent.
 */
package com.zenletia.internal.sdk.base;

import com.zenletia.sdk.base.http.DecodingParser;
import com.zenletia.sdk.base.logging.JsonWrapper;

public class ConfigVersionParser extends DecodingParser {
    public ConfigVersionParser() {
        super(true);
    }

    @Override
    public long version(JsonWrapper json) {
        return json.getChild("data").getChild("version").optLong(0L);
    }
}
