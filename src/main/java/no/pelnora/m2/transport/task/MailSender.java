package no.pelnora.m2.transport.task;

import java.io.File;
import java.util.Arrays;

import no.pelnora.m2.config.Config;
import no.pelnora.m2.netspace.MailMessage;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class MailSender {
	/**
	 * Posts the mail to the peer server's mail endpoint; true when it answers "ok".
	 */
	public static boolean sendMail(String to[], String subject, String message, String attachment[])
	{
		// Stays false on any exception or non-"ok" reply.
		boolean status = false;
		String connectionString = Config.peerUrl+ "/mail";
		try 
		 {
			 HttpClient httpClient = new DefaultHttpClient();
			 
		     HttpPost httpPost = new HttpPost(connectionString) ;
		     HttpContext localContext = new BasicHttpContext();
		     MailMessage msg = new MailMessage();
		     msg.addText("from", Config.username);
		     // Recipients become one comma-separated string, e.g. {"a","b"} gives "a, b"; a null
		     // array gives "null".
		     msg.addText("to", Arrays.toString(to).replace("[", "").replace("]", ""));
		     msg.addText("subject", subject);
		     msg.addText("message", message);
		     
		     // Only the first attachment is sent; the rest are ignored.
		     if(attachment!=null && attachment.length>0){
			     msg.addFile("attachment", new File(attachment[0]));
		     }
		     
		     // The multipart content type header must match the entity body, so it is taken from
		     // the message itself.
		     httpPost.addHeader(msg.getContentType());
		     httpPost.setEntity(msg);
		     HttpResponse response = httpClient.execute(httpPost, localContext);
		     String reason = EntityUtils.toString(response.getEntity()) ;
		     
		     // Comparison ignores case but not surrounding whitespace, so "ok\n" counts as
		     // failure.
		     if(reason!=null && reason.equalsIgnoreCase("ok")){
		    	 status = true;
		     }
		     		
		 } catch (Exception e1) { e1.printStackTrace(); } 
	 
		 return status;
	}
}
