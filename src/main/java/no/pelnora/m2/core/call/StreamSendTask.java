/*
 * Runnable that drains the member's retry queue by calling MemberSender.sendQueue in stream mode.
 */
package no.pelnora.m2.core.call;

class StreamSendTask implements Runnable
{
  final MemberSender sender;

  StreamSendTask(MemberSender _sender)
  {
    sender = _sender;
  }

  @Override
  public void run()
  {
    sender.sendQueue(sender.member.getRetryQueue(), SendMode.stream);
  }

}
