/*
 * Holds one keep-alive packet and converts it to and from the packed list form of BinaryCodec:
 * type, data, recipient, payload. The sender and reply fields stay off the wire; the listener sets
 * sender from the peer name, and MessageCodec.decryptPacket fills in the reply fields.
 */
package no.pelnora.m2.core.keepalive;

import java.util.List;
import java.util.UUID;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class PingPacket
{
        public PingPacket(String sender, byte[] mes){
	  
     this(mes);
     // Decoding runs first, so this assignment replaces the empty default sender.
     this.sender=sender;

        }
 	private String sender="";
	private short type=0;
	private byte[] data=new byte[0];
	private String recipient="";
        private byte[] payload=new byte[0];
        private String replyTo="";
	private String replyFrom="";
	/**
	 * Each instance gets a fresh random id; no constructor reads one from the bytes.
	 */
	private String messageId=UUID.randomUUID().toString();


        public PingPacket(short typ)
	
	    {
	        type=typ;
	    }
	
        public PingPacket(byte[] mes)
	
	    {
		// type, data, recipient, payload
		List l = BinaryCodec.unpack(mes);
		// Needs at least four list elements; a shorter list makes get throw.
		this.type=BinaryCodec.decodeShort((byte[])l.get(0));
              	this.data=(byte[])l.get(1);
		this.recipient=StringCodec.decode((byte[])l.get(2));
		this.payload=(byte[])l.get(3);
	    }
	 
	
	   /**
	    * The argument named key goes into payload and mes into data; encryptPacket relies on this
	    * to place the wrapped key in payload and the ciphertext in data.
	    */
	   public PingPacket(short typ ,String rec,byte[] key,byte[] mes)
	    {
	        super();
	        type=typ;
                this.data=mes;
            this.recipient=rec;
            this.payload=key;
	    }
	
	
	public short getType(){return this.type;}


	public void setReplyTo(String to){
		this.replyTo=to;
	}
	public void  setData(byte[] mes){
		this.data=mes;
	}
	public void setReplyFrom(String from){
		this.replyFrom=from;
	}
	
        public byte[] getData(){return  this.data;}
            public  String getSender(){return this.sender;}
            public String getRecipient(){return this.recipient;}
            public byte[] getPayload(){return payload;}
            public String getReplyTo(){return this.replyTo;}
            public String getReplyFrom(){return this.replyFrom;}

	    public byte[] toBytes(){
                // Three null slots follow the four fields; the byte constructor reads only the
                // first four.
                return BinaryCodec.pack(
                    BinaryCodec.encode(type)
                    ,data
                    ,StringCodec.encode(recipient)
                    ,payload
                    ,null
                    ,null
                    ,null );     
	    }
	    
}
