/*
 * Registers an outbound adaptor under the name 'Rpc'. Its execute returns null for any input, and
 * its close does nothing.
 */
package cn.com.drabevia.ab.a5.abeci.out.adaptor;

import cn.com.drabevia.ab.a5.runtime.eci.AbstractOutAdaptor;
import cn.com.drabevia.ab.a5.runtime.eci.OutAdaptor;

import java.util.Map;

@OutAdaptor(name = "Rpc")
public class RpcOutAdaptor extends AbstractOutAdaptor {
    protected static final String NAME = "Rpc";

    @Override
    public byte[] execute(Map<String, String> config, byte[] sendData) throws Exception {
        return null;
    }

    @Override
    public void close() {

    }
}
