/*
 * Builds and opens the envelopes that peers exchange, choosing plain, identity-checked or
 * encrypted form from the receiver's certificate in the contact manager. packMessage writes a
 * two-part list, a header (id key, wrapped key, mode, id) plus a payload, and decrypt reads that
 * list back into a ReplyMessage with a SecurityMode. encryptPacket and decryptPacket do the same
 * for keep-alive PingPackets. The codec passes itself as the MessageCache argument to each
 * settings decrypt call.
 */
package no.pelnora.m2.core.message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;
import no.pelnora.crypto.AppException;
import no.pelnora.m2.core.Envelope;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.ReplyMessage;
import no.pelnora.m2.core.call.AckResult;
import no.pelnora.m2.core.call.SecurityMode;
import no.pelnora.m2.core.keepalive.PingPacket;
import no.pelnora.keystore.AuthMode;
import no.pelnora.keystore.Certificate;
import no.pelnora.stream.address.HashKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageCodec implements MessageCache
{
	private static final Logger LOG = LoggerFactory.getLogger(MessageCodec.class);
	/**
	 * Returned live by getCache; no method in this class adds entries to it.
	 */
	private Map cache= new HashMap();
	private NetspaceService node;

	public MessageCodec(NetspaceService node)
	{
		this.node=node;
	}

	@Override
	public Map getCache() {
		return cache;
	}

	/**
	 * Any Exception or bad input becomes a ReplyMessage wrapping an AckResult with status
	 * nothandled, wrongtoken or nokey, so callers get a result, not an exception.
	 */
	public ReplyMessage decrypt(String conversationId, byte[] msg)
	{
		ReplyMessage mes=null;
		
		try
		{
			if(msg==null||msg.length==0){
				mes=new ReplyMessage(new AckResult("nothandled","99:no data when decrypt","","","").toBytes());
				return mes ;
			}
		
			List l=BinaryCodec.unpack(msg);
			// header and payload
			if(l.size()==2)
			{
				// header: 0 id key, 1 wrapped key, 2 mode, 3 message id (optional)
				List header=BinaryCodec.unpack((byte[])l.get(0));
				
				int mode=BinaryCodec.unpackInt((byte[])header.get(2));
				SecurityMode smode=SecurityMode.Simple;
				String messageId = "";
				// With only three header elements, messageId stays empty.
				if(header.size()>3){
					messageId=StringCodec.decode((byte[])header.get(3));
				}
				
				// mode 1: the sender has no certificate and asks for ours
				if(mode==1){
					if (LOG.isDebugEnabled()) {
						LOG.debug(node.getPeerId() + " send certificate is asked from " + conversationId);
					}
					// There is no return after this, so a mode 1 message still passes the mode<9
					// test and its payload is delivered as Simple.
					node.getCallService().sendReply(messageId, conversationId,"asked for certificate in getDecryptContent");
				}
				
				// any higher mode with an id key: verify it against the sender's certificate, if known
				if(mode>1 && header.get(0) != null && ((byte[]) header.get(0)).length > 0){
					Certificate identification = node.getContactManager().findMember(conversationId);
					// If the sender is unknown, the id key is not checked and smode stays Simple.
					if (identification != null) {
						byte[] key = (byte[]) header.get(0);
	
						if (!identification.checkPassword(key)) {
							LOG.warn(node.getPeerId() + " WRONG TOKEN from " + conversationId);
							return new ReplyMessage(new AckResult("wrongtoken",
									StringCodec.decode((byte[]) header.get(0)),messageId,"","").toBytes());
						}
						else
						{
						smode=SecurityMode.Check_Id;						
						}
					}					
				}
				// modes below 9 carry a plain payload
				if(mode<9)
				{
					if(LOG.isTraceEnabled()) LOG.trace(node.getPeerId() + " got a NON secure message from " + conversationId);
					// The payload goes through unchanged; for example, mode 2 from a known sender
					// whose key passes checkPassword yields Check_Id.
					mes=new ReplyMessage((byte[]) l.get(1),true,smode,messageId);					
				}else if (header.get(1) != null && ((byte[]) header.get(1)).length > 0) {
					try {

						if(LOG.isTraceEnabled()) LOG.debug(node.getPeerId() + " got a ENCRYPTED message from " + conversationId);
						// An identity already checked above is kept, so mode 9 with a valid id key
						// gives Check_Id_AND_Encrypted.
						if(smode==SecurityMode.Check_Id){
							smode=SecurityMode.Check_Id_AND_Encrypted;
						}else{
							smode=SecurityMode.Encrypted;
						}
						mes = new ReplyMessage(node.getPeerRegistry().getSettings().decrypt((byte[]) l.get(1), (byte[]) header
							.get(1), this), true,smode,messageId);

					} catch (AppException e) {
						LOG.warn(node.getPeerId()+ " can not decrypt message from " + conversationId);
						node.logError("can not decrypt message from "+conversationId+","+e.getMessage());

						mes = new ReplyMessage(new AckResult("nokey","enrypt error "+e.getMessage(),messageId,"","").toBytes());
					}
				} else {
					if(LOG.isTraceEnabled()) LOG.debug(node.getPeerId()+ " got a NON KEY ENCRYPTED message from " + conversationId);

					mes = new ReplyMessage(new AckResult("nokey","no key in message",messageId,"","").toBytes());
				}
			}else{
				// The outer list did not have exactly two elements (header and payload).
				mes = new ReplyMessage(new AckResult("nothandled","99:no data when decrypt","","","").toBytes());				
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Other failures, such as a header with fewer than three elements, end up here with
			// code 90.
			mes = new ReplyMessage(new AckResult("nothandled","90:wrong data when decrypt:"+ex.getMessage(),"","","").toBytes());
		}
		return mes;
	}

	/**
	 * Returns the same PingPacket object, changed in place.
	 */
	public PingPacket decryptPacket(PingPacket ping){
		try
		{
			List l;
			byte[] data =ping.getData();
			// The payload slot carries the wrapped key; when it is empty, data is taken as plain
			// packed bytes.
			if( ping.getPayload()!=null&&ping.getPayload().length>0 ){
				
				data=
				node.getPeerRegistry().getSettings()
						.decrypt((byte[]) ping.getData(), (byte[]) ping.getPayload(),
								this);
			}
		
			// reply from, reply to, data
			l = BinaryCodec.unpack(data);
			// Any other element count leaves the packet's data as it was.
			if (l.size() == 3) {
				ping.setReplyFrom(StringCodec.decode((byte[]) l.get(0)));
				ping.setReplyTo(StringCodec.decode((byte[]) l.get(1)));
				ping.setData(((byte[]) l.get(2)));
			}

		}
		catch (AppException ex)
		{
			// On a decrypt failure the packet comes back with its data still encrypted and no
			// reply fields set.
			ex.printStackTrace();
		}
		return ping;
		
	}

	/**
	 * Returns null when the receiver has no certificate or any step throws.
	 */
	public PingPacket encryptPacket(short action,String from,String to,byte[] payload){
		PingPacket ret=null;
		try {
			// Packs the same three elements decryptPacket reads back: reply-from, reply-to (this
			// peer's id), data.
			byte[] data=BinaryCodec.pack(StringCodec.encode(from),StringCodec.encode
					(this.node.getPeerId()),payload);
			Certificate c=node.getContactManager().findMember(to);
			if(c!=null){

				HashKey h = node.getPeerServer().getAddressBook().hashFor(to);

				// The recipient is the hex address hash, not the peer name.
				ret=new PingPacket(action,h.hex, c.wrapKey(), c.encrypt(data));
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * The mode argument is only a request; the receiver's certificate can override it before the
	 * envelope is built.
	 */
	public Envelope packMessage(SecurityMode mode,
			String receiver, String conversationId, byte[] data)
	{
	
		byte[] ownKey = null;
		Certificate c = node.getContactManager().findMember(receiver);
		// No certificate or no key store forces Simple; private or fixed key types force
		// Check_Id_AND_Encrypted; otherwise the requested mode stays.
		if(c!=null)
		{
			if(c.getKeyStore()==null)
			{
				mode=SecurityMode.Simple;
			}
			else if(c.getKeyType()==AuthMode.keysPrivate||c.getKeyType()==AuthMode.keysFixed)
			{
				mode=SecurityMode.Check_Id_AND_Encrypted;
			}
		}
		else
		{
			mode=SecurityMode.Simple;
		}
		
		Envelope enve=null;
		if(mode==SecurityMode.Simple) {
				// header element 0 empty for no encryption
				// mode 1 asks the receiver for its certificate, mode 2 is a normal message
				int keyType=0;
				if(c==null){
						keyType=1;
				}else{
					keyType=2;
				}
				// Slot 3 holds the conversation id, which decrypt reads back as the message id.
				byte[] header = BinaryCodec.pack(null, null,
						BinaryCodec.encode(keyType),StringCodec.encode(conversationId));

				byte[] mes = BinaryCodec.pack(header, data);
				enve=new Envelope(mode, mes);
				
		}else	if(mode==SecurityMode.Encrypted||mode==SecurityMode.Check_Id_AND_Encrypted){
			if(c!=null) {
				try			
					{
						// mode 9: payload encrypted with the receiver's key
						int keyType = 0;
						if (mode == SecurityMode.Encrypted) {
							keyType = 9;
						} else {
							ownKey = node.getPeerRegistry().getSettings()
									.getOwnKey();
							keyType = 9;
						}												

			// header: own key (only when checking id), wrapped key, mode, conversation id
			byte[] header = BinaryCodec.pack(ownKey,
					c.wrapKey(), BinaryCodec.encode(keyType),
					StringCodec.encode(conversationId));

					byte[] mes = BinaryCodec.pack(header,c.encrypt(data));
					enve=new Envelope(mode,mes);
						
					}
					catch (AppException ex)
					{
						LOG.warn(node.getPeerId()+ " encrypting message, error " +ex.getMessage());
						// An encryption failure gives an error envelope instead of falling back to
						// plain text.
						enve=new Envelope("err:encryption");
					}
				}
				else
				{

					if(LOG.isDebugEnabled()) LOG.warn(node.getPeerId()+" no encrypting because certificate is not found for "+receiver);
				// header element 1 empty for no encryption
				int keyType=0;
				if(c==null){
						keyType=1;
				}else{
					keyType=2;
				}
				byte[] header = BinaryCodec
						.pack(
								(mode == SecurityMode.Check_Id_AND_Encrypted ? node
										.getPeerRegistry().getSettings()
										.getOwnKey()
										: null), null, BinaryCodec.encode(keyType),StringCodec.encode(conversationId));
				byte[] mes = BinaryCodec.pack(header, data);
					enve=new Envelope(SecurityMode.Simple,mes);
				}

		}else if(mode==SecurityMode.Check_Id){
				// Sends the own key for identity checking without a wrapped key, so the receiver
				// treats the payload as plain.
				ownKey = node.getPeerRegistry().getSettings()
						.getOwnKey();
				int keyType=0;
				if(c==null){
						keyType=1;
				}else{
					keyType=2;
				}
			byte[] header = BinaryCodec.pack(ownKey, null, BinaryCodec.encode(keyType),StringCodec.encode(conversationId));
			byte[] mes = BinaryCodec.pack(header,data);
			enve=new Envelope(mode,mes);
		}else{
			// A mode outside the four handled values produces an error envelope.
			enve=new Envelope("error send");
		}
		return enve;
	}

}
