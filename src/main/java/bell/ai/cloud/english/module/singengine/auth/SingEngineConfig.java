package bell.ai.cloud.english.module.singengine.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 先声授权配置: signature of the warrant (授权) request.
 */
public class SingEngineConfig {

    /**
     * 请求签名: lower-case hex SHA-1 of appId + timestamp + clientIp + userId + appSecret
     */
    public static String getRequestSign(String appSecret, String appId, String timestamp, String clientIp, String userId) {
        String content = appId + timestamp + clientIp + userId + appSecret;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
