/*
 * Holds the record sent with a call: a name, an int state, an optional contact key and an optional
 * certificate. It turns them into one joined byte array and reads them back.
 */
package no.pelnora.m2.core.call2;

import java.util.List;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;

public class CallPayload {
    public CallPayload(String name, int cid, Contact key,Certificate data) {
        super();
        this.name = name;
        this.state = cid;
        this.key = key;
        this.data = data;
    }
    /**
     * Reads the four parts in the order toBytes writes them. A null array keeps the defaults, an
     * empty name and state 0. An absent or zero-length key or certificate part becomes null.
     */
    public CallPayload(byte[] b){
        if (b!=null){
            List r = BinaryCodec.split(b);
            this.name = StringCodec.fromBytes((byte[])r.get(0));
            this.state = BinaryCodec.toInt((byte[])r.get(1));
            this.key =  (r.get(2)!=null && ((byte[])r.get(2)).length > 0 ? new Contact((byte[])r.get(2)): null);
            this.data =  (r.get(3)!=null && ((byte[])r.get(3)).length > 0 ? new Certificate((byte[])r.get(3)): null);
        }
    }
    public String getName() {
        return name;
    }
    public Certificate getData() {
        return data;
    }
    public Contact getKey() {
        return key;
    }
    private String name="";
    private int state=0;
    private Contact key;
    private Certificate data;
    /**
     * The certificate is written with serializePublic, so only its public form is included.
     */
    public byte[] toBytes(){
        return BinaryCodec.join(
                StringCodec.toBytes(name),
                BinaryCodec.fromInt(state),
                (key!=null ? key.toBytes() :null),
                (data!=null ? data.serializePublic() : null));
    };
}
