/*
 * Handles the signalling side of calls. It matches an incoming call to an existing or new
 * Conversation, builds the own contact info and certificate sent to a member, and stores what a
 * caller sends. Four maps keyed by member id track what was sent and what the peer confirmed.
 * createRecord fills the sent maps, and rollbackCall moves a sent entry into the matching
 * confirmed map. log, sendReply and commitAll clear entries, so the next record includes those
 * items again. While a member id sits in a confirmed map, createRecord leaves that item out.
 */
package no.pelnora.m2.core.call2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.ReplyMessage;
import no.pelnora.m2.core.call.AckResult;
import no.pelnora.m2.core.call.Conversation;
import no.pelnora.m2.core.call.ConversationInfo;
import no.pelnora.m2.core.call.Member;
import no.pelnora.m2.core.call.SecurityMode;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallHandler implements CallService {
	private static final Logger logger = LoggerFactory.getLogger(CallHandler.class);
	/**
	 * The sent maps hold the Certificate or Contact last sent. The confirmed maps hold Integer 0
	 * as a marker, and only the key matters.
	 */
	public Map certificatesSent = new ConcurrentHashMap();
	public Map infoSent = new ConcurrentHashMap();
	public Map certificateConfirmed = new ConcurrentHashMap();
	public Map infoConfirmed = new ConcurrentHashMap();
	NetspaceService core;

	public CallHandler(NetspaceService core) {
		this.core = core;
	}

	/**
	 * Looks up the conversation by its unique id first. For a one-to-one call it then tries the
	 * conversation already held with the sender. If that one has a different id, the reply is a
	 * "recall" ack carrying both ids, and no call is started. If no conversation is found, a new
	 * one is built. A ready conversation alerts its listener and yields an IncomingCall with the
	 * sender's access check. A conversation that is not ready gets a "convnull" ack.
	 */
	@Override
	public no.pelnora.c.a.transaction.TransactionBase startCall(String sender, String uniqueConversationId, ConversationInfo conversationInfo,
			CallPayload payload, boolean suppressSendMessage, SecurityMode securityMode, List additionalUsers) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder(String.valueOf(getCore().getPeerId())).append(" incoming call from ").append(sender).toString());
		}

		Conversation conversation = null;

		boolean group = conversationInfo.isGroup();

		// More than one user id marks the call as a group call, even when the info says otherwise.
		// Such calls skip the lookup by sender.
		if (conversationInfo.getUserIds().length > 1) {
			group = true;
		}

		boolean isNewConversation = false;

		if (this.core.getConversationMap().containsKey(uniqueConversationId)) {
			conversation = (Conversation) this.core.getConversationMap().get(uniqueConversationId);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(
						new StringBuilder(String.valueOf(getCore().getPeerId())).append(" conversation new (not exists) on call from ").append(
								sender).toString());
			}

			if (!(group)) {
				conversation = this.core.findConversation(sender);
				if (conversation != null) {
					conversation.refreshClientIds();
					if (!(conversation.getConversationId().equals(uniqueConversationId))) {
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder(String.valueOf(this.core.getPeerId())).append(" send recall answer to ").append(
									sender).toString());
						}

						this.core.setPeerId(new StringBuilder("send recall to ").append(sender).append(" for ").append(
								conversation.getClientIds()).append(" id ").append(conversation.getConversationId()).toString());
						return new ReplyMessage(new AckResult("recall", "", uniqueConversationId, conversation.getConversationId()).toBytes());
					}

				}

			}

		}

		if (conversation == null) {
			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder(String.valueOf(this.core.getPeerId())).append(" conversation created call from ").append(
						sender).append(" conv id ").append(uniqueConversationId).toString());

			conversation = new Conversation(this.core, conversationInfo.getConvId(), uniqueConversationId);

			this.core.setPeerId(new StringBuilder("conv ").append(conversation.getClientIds()).append(" created for ").append(sender).toString());

			isNewConversation = true;
		}

		// Only a ready conversation gets an IncomingCall. The listener is alerted before the call
		// object is built.
		if ((conversation != null) && (conversation.isReady())) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder(String.valueOf(this.core.getPeerId())).append(" got call from ").append(sender).append(" in ").append(
						conversation.getClientIds()).toString());
			}

			if (conversationInfo != null) {
				if (conversation.getListener() != null) {
					conversation.getListener().onAlert(conversationInfo);
				}
			}
			return new IncomingCall(this, conversation, sender, suppressSendMessage, isNewConversation, conversationInfo, payload,
					conversation.checkAccess(sender));
		}

		logger.error(new StringBuilder(String.valueOf(getCore().getPeerId())).append(" conversation is not ready ").append(sender).toString());

		this.core.setPeerId("converstation is not ready");
		return new ReplyMessage(new AckResult("convnull", new StringBuilder("converstation not ready at ").append(getCore().getPeerId()).toString(),
				uniqueConversationId, (conversation != null) ? conversation.getConversationId() : "").toBytes());
	}

	/**
	 * Builds what goes out with a call to the member. The member's stored certificate is first
	 * marked trusted when markCertificate allows it. With no local user the result is null.
	 * Otherwise the payload carries the local id and may hold null info, a null certificate, or
	 * both.
	 */
	@Override
	public CallPayload createRecord(Member member) {
		Certificate memData = null;

		Certificate serverData = getCore().getContactManager().findMember(member.getMemberId());
		if (serverData != null) {
			markCertificate(serverData);
		}

		Credentials authData = this.core.getPeerRegistry().getLocalUser();

		Contact keyData = null;
		if (authData != null) {
			// Info is sent only to members that have not confirmed it. A missing local info record
			// is created from the display name and the registry's public flag, and stored on the
			// local user for later calls.
			if (!(this.infoConfirmed.containsKey(member.getMemberId()))) {
				keyData = authData.getInfo();
				if (keyData == null) {
					keyData = new Contact(authData.getId());
					keyData.setName(this.core.getDisplayName());
					keyData.setPrivate(!this.core.getPeerRegistry().isPublic());
					authData.setInfo(keyData);
				}

				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("add my info and send to member ").append(member.getMemberId()).toString());
				}

				// private info is replaced by a record holding only the name
				if (keyData.isPrivate()) {
					Contact reducedInfo = new Contact(authData.getId());
					reducedInfo.setName(getCore().getDisplayName());
					keyData = reducedInfo;
				}

				// Recorded so that rollbackCall can later move this member into infoConfirmed.
				this.infoSent.put(member.getMemberId(), keyData);

				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("call out with my info ").append(member.getMemberId()).append(" info for ").append(
							keyData.getId()).toString());
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("call out WITHOUT my info ").append(member.getMemberId()).toString());
				}
			}
		}
		// A certificate is added only when certificates are enabled, the local user has one, and
		// this member has not confirmed it.
		if ((authData != null) && (this.core.getPeerRegistry().isCertificateEnabled()) && (authData.hasCertificate())) {
			if (!(this.certificateConfirmed.containsKey(member.getMemberId()))) {
				if (authData.hasCertificate()) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder("add certificate and send to member ").append(member.getMemberId()).toString());
					}

					// An empty local id only logs an error, and the payload then carries no
					// certificate.
					if (authData.getId().length() == 0)
						logger.error(new StringBuilder("trying to send a certificate with empty id to member ").append(member.getMemberId()).toString());
					else {
						memData = new Certificate(authData.getCertificateData());
						this.certificatesSent.put(member.getMemberId(), memData);

						if (logger.isDebugEnabled())
							logger.debug(new StringBuilder("call out with my certificate ").append(member.getMemberId()).toString());
					}
				}
			} else if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("call out WITHOUT my certificate ").append(member.getMemberId()).toString());
			}
		}
		return ((authData == null) ? null : new CallPayload(authData.getId(), 0, keyData, memData));
	}

	public NetspaceService getCore() {
		return this.core;
	}

	/**
	 * Dropping both info entries makes the next createRecord for this member include the info
	 * again.
	 */
	@Override
	public void log(String memberId) {
		if (logger.isDebugEnabled())
			logger.debug("setSendInfo");
		this.infoConfirmed.remove(memberId);
		this.infoSent.remove(memberId);
	}

	/**
	 * Drops the member's certificate state so the certificate is sent again. If the conversation
	 * and member are both known, it calls forceCall on the conversation's handler.
	 */
	@Override
	public void sendReply(String conversationId, String memberId, String entry) {
		if (logger.isDebugEnabled()) {
			logger.info(new StringBuilder("setSendCertificate ").append(memberId).append(" ").append(entry).toString());
		}
		this.certificateConfirmed.remove(memberId);
		this.certificatesSent.remove(memberId);

		Conversation entry2 = (Conversation) getCore().getConversationMap().get(conversationId);

		if (entry2 != null) {
			Member proposedChanges = (Member) entry2.getMembers().get(memberId);
			if (proposedChanges != null)
				entry2.getHandler().forceCall(proposedChanges, false);
		}
	}

	/**
	 * Stores the contact and certificate a caller sent and registers the other listed users as
	 * contacts. For the caller's info, an existing contact's private flag wins; otherwise the flag
	 * follows the registry's public setting. The info is linked to the first member whose id
	 * matches it. The certificate gets that info attached, even when it is null. With a non-empty
	 * member id it goes to the contact manager, and a returned certificate is flagged updated and
	 * checked for trust.
	 */
	void registerMembers(Conversation conversation, String sender, CallPayload payload, String[] additionalUsers) {
		if (payload != null) {
			Certificate certificate = payload.getData();

			Contact newInfo = payload.getKey();

			if (newInfo != null) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder(String.valueOf(getCore().getPeerId())).append(" add / update member info from ").append(
							newInfo.getId()).toString());
				}

				Contact impactedInfo = this.core.getContactManager().findEntry(newInfo.getId());
				if (impactedInfo != null) {
					newInfo.setPrivate(impactedInfo.isPrivate());
				} else if (this.core.getPeerRegistry().isPublic()) {
					newInfo.setPrivate(false);
				} else {
					newInfo.setPrivate(true);
				}

				getCore().getContactManager().putEntry(newInfo);
			}

			if (newInfo != null) {
				for (Iterator memberIterator = conversation.getMembers().values().iterator(); memberIterator.hasNext();) {
					Member impactedMember = (Member) memberIterator.next();
					if (!(impactedMember.getMemberId().equals(newInfo.getId()))) {
						continue;
					}
					newInfo.setMember(impactedMember);
					break;
				}

			}

			if (certificate != null) {
				certificate.setMemberInfo(newInfo);
				if (certificate.getMemberId().length() > 0) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder(String.valueOf(getCore().getPeerId())).append(" add / update netspace member from ").append(
								sender).toString());
					}

					Certificate updatedCertificate = getCore().getContactManager().addMember(certificate);
					if (updatedCertificate != null) {
						getCore().setPeerId(new StringBuilder("update member certificate ").append(payload.getName()).toString());
						updatedCertificate.setUpdated(true);
						markCertificate(updatedCertificate);
					} else {
						getCore().setPeerId(new StringBuilder("can not update member certificate ").append(payload.getName()).toString());
					}
				} else {
					logger.error(new StringBuilder(String.valueOf(getCore().getPeerId())).append(" netspace member ID is empty from ").append(
							sender).toString());
				}
			}
		}
		// Skips empty ids, users already held as members, and the own client id. An existing
		// contact entry is stored again unchanged; a new one gets its private flag from the
		// registry's public setting.
		if (additionalUsers != null) {
			for (String userId : additionalUsers) {
				if (userId.length() <= 0)
					continue;
				if (getCore().getContactManager().getMembers().containsKey(userId))
					continue;
				if (userId.equals(getCore().getPeerServer().getClientId()))
					continue;
				logger.debug(new StringBuilder(String.valueOf(getCore().getPeerId())).append(" register a member from conversation member list ").append(
						userId).toString());

				Contact newInfo = getCore().getContactManager().findEntry(userId);
				if (newInfo == null) {
					newInfo = new Contact(userId);
					if (this.core.getPeerRegistry().isPublic())
						newInfo.setPrivate(false);
					else {
						newInfo.setPrivate(true);
					}
				}
				getCore().getContactManager().putEntry(newInfo);
			}
		}
	}

	/**
	 * Sets trust only when a signature is present and the registry trusts certificates. It never
	 * clears trust that is already set.
	 */
	public void markCertificate(Certificate userInfo) {
		if ((userInfo != null) && (userInfo.getSignature().length() > 0) && (getCore().getPeerRegistry().trustCertificates())) {
			userInfo.setTrusted(true);
		}
	}

	/**
	 * Clears the info state for every member, so info goes out again to all of them. Certificate
	 * state is left as it is.
	 */
	@Override
	public void commitAll() {
		if (logger.isDebugEnabled()) {
			logger.debug("setSendInfo");
		}
		this.infoConfirmed.clear();
		this.infoSent.clear();
	}

	/**
	 * Moves whatever was sent to this user into the matching confirmed map. For example, after
	 * createRecord sent a certificate to "m1", this puts "m1" in certificateConfirmed, and the
	 * next record for "m1" leaves the certificate out.
	 */
	@Override
	public void rollbackCall(String userId) {
		if (this.certificatesSent.containsKey(userId)) {
			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder("confirmed cerificate sent ").append(userId).toString());

			this.certificateConfirmed.put(userId, Integer.valueOf(0));
			this.certificatesSent.remove(userId);
		}
		if (this.infoSent.containsKey(userId)) {
			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder("confirmed info sent ").append(userId).toString());

			this.infoConfirmed.put(userId, Integer.valueOf(0));
			this.infoSent.remove(userId);
		}
	}
}
