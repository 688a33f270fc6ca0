/*
 * Talks to the circle storage service over HTTP. Each call builds a multipart MailMessage, posts
 * it to a path under Config.repoUrl with a new DefaultHttpClient, and reads the reply.
 * removeCircle and uploadCircle send the user and password as form fields and return the reply
 * body as text, or "error before uploading" if anything throws. getAllCircles posts an empty form
 * and decodes the binary reply into Profile objects keyed by id.
 */
package no.pelnora.m2.social;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

import no.pelnora.m2.config.Config;
import no.pelnora.keystore.Credentials;
import no.pelnora.keystore.Profile;
import no.pelnora.keystore.Profile2;
import no.pelnora.m2.netspace.MailMessage;
import no.pelnora.m2.persist.FilePersistStore;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.FileUtil;

public class CircleClient {
	public static String removeCircle(String circleId, String user, String pass) {
		String url = Config.repoUrl + "/circle/remove";
		String resp = null;
		BasicHttpContext localContext = null;
		try {
			HttpClient httpClient1 = new DefaultHttpClient();
			HttpPost httppost1 = new HttpPost(url);
			localContext = new BasicHttpContext();
			MailMessage mailMsg = new MailMessage();
			mailMsg.addText("auth_user", user);
			mailMsg.addText("auth_pwd", pass);
			mailMsg.addText("circleid", circleId);
			// The MailMessage supplies both the request's content-type header and its body.
			httppost1.addHeader(mailMsg.getContentType());
			httppost1.setEntity(mailMsg);
			HttpResponse response1= httpClient1.execute(httppost1,localContext);
			resp = EntityUtils.toString(response1.getEntity());
			if (resp != null) {
				// A non-null body is returned as is, even for an HTTP error status, since the
				// status code is never checked.
				return resp;
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		return "error before uploading";
	}
	public static String uploadCircle(Profile2 profile, String user, String pass) {
		String url = Config.repoUrl + "/circle/upload";
		String resp = null;
		BasicHttpContext localContext = null;
		try {
			HttpClient httpClient1 = new DefaultHttpClient();
			HttpPost httppost1 = new HttpPost(url);
			localContext = new BasicHttpContext();
			MailMessage mailMsg = new MailMessage();
			mailMsg.addText("auth_user", user);
			mailMsg.addText("auth_pwd", pass);
			mailMsg.addText("circlename", profile.getName());
			mailMsg.addText("circleid", profile.getId());
			
			// The profile is staged in a per-circle folder under the persist store's storage dir,
			// created if missing.
			String circleFolder = FilePersistStore.getStorageDir() + "/" + profile.getId();
			FileUtil.createDir(circleFolder);
			File file = new File(circleFolder + "/" + "info.temp");
			// Any info.temp left from an earlier failed upload is removed so the current profile
			// is written and sent.
			file.delete();
			// This is false only if the delete failed, in which case the old file is sent
			// unchanged.
			if (!file.exists()) {
				// setSettings(null) is called on the caller's own profile object before it is
				// serialized, so the change remains after this method returns.
				profile.setSettings((Credentials) null);
				FileUtil.saveFile(profile.toBytes(),circleFolder, "info.temp");
			}
			
			mailMsg.addFile("attachment", file);
			httppost1.addHeader(mailMsg.getContentType());
			httppost1.setEntity(mailMsg);
			HttpResponse response1= httpClient1.execute(httppost1,localContext);
			resp = EntityUtils.toString(response1.getEntity());
			if (resp != null) {
				// The staged file is removed only after a reply arrives; when the post throws, it
				// stays until the next upload deletes it.
				FileUtil.delete(circleFolder + "/" + "info.temp");
				return resp;
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		return "error before uploading";
	}
	public static Map getAllCircles() {
		String url = Config.repoUrl + "/circle/getall";
		Map circles = new HashMap();
		BasicHttpContext localContext = null;
		try {
			HttpClient httpClient1 = new DefaultHttpClient();
			HttpPost httppost1 = new HttpPost(url);
			localContext = new BasicHttpContext();
			MailMessage mailMsg = new MailMessage();
			httppost1.addHeader(mailMsg.getContentType());
			httppost1.setEntity(mailMsg);
			HttpResponse response1= httpClient1.execute(httppost1,localContext);
			// The whole reply is read into memory before decoding.
			byte[] resp = readStream(response1.getEntity().getContent());
			List circlesb = BinaryCodec.unpack(resp);
			Iterator it1 = circlesb.iterator();
			while (it1.hasNext()) {
				// Each list element is one Profile blob; a blob that fails to parse throws, and
				// the map built so far is still returned below.
				Profile circle = new Profile((byte[])it1.next());
				circles.put(circle.getId(), circle);
			}
			return circles;
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		// Reached on any exception, returning an empty or partly filled map rather than null.
		return circles;
	}
	/**
	 * Copies the stream in 4096-byte chunks until read returns -1; the stream is left open for the
	 * caller.
	 */
	private static byte[] readStream(InputStream is) throws IOException {
		  ByteArrayOutputStream bo = new ByteArrayOutputStream();
		  byte[] temp = new byte[4096];
		  int bytesRead=0;
		  while((bytesRead=is.read(temp, 0, temp.length)) != -1) {
		    bo.write(temp, 0, bytesRead);
		  }
		  byte[] res = bo.toByteArray();
		  return res;
	}
}
