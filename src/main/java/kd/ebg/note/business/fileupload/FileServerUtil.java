/*
 * Uploads a local file and returns a stored path, by one of two routes chosen by a stored
 * configuration flag. Without the flag, the file goes to the platform's attachment file service.
 * With it, the code calls an HTTP open API: getAppToken obtains an app token from the configured
 * url, getAccessToken trades it for an access token, and upload posts the file as multipart form
 * data with that access token in the query string. Both tokens are cached in CosmicCache under
 * keys built from the accountId and appId bank parameters, so repeated uploads for one account
 * reuse them while they stay cached.
 */
package kd.ebg.note.business.fileupload;

import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class FileServerUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileServerUtil.class);

    /**
     * Reads the isUseOpenApi property stored for object name "receipt" and ID "common_business". A
     * missing property gives false, and Boolean.parseBoolean is true only for "true" in any letter
     * case, so "yes" or "1" also mean false.
     */
    public static boolean isUseOpenApi() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties properties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("isUseOpenApi",
                "receipt", "common_business");
        if(properties == null){
            return false;
        }
        return Boolean.parseBoolean(properties.getAttrValue());
    }

    /**
     * Returns the path reported by the open API or by the attachment service. The bank parameters
     * come from the current EBContext, so this must run where that context is set.
     */
    public static String uploadFile(String localPath, String fileName) throws FileNotFoundException {
        if(isUseOpenApi()){
            IParameter parameter = EBContext.getContext().getParameter();
            String appId = parameter.getBankParameter("appId");
            String url = parameter.getBankParameter("url") + "attachment/upload.do";
            String uploadedPath = "";
            try {
                // The app token is fetched, or read from cache, first because the access-token
                // request needs it.
                String accessToken = getAccessToken(getAppToken());
                StringBuilder requestUrlBuilder = new StringBuilder();
                requestUrlBuilder.append(url);
                requestUrlBuilder.append("?access_token=");
                requestUrlBuilder.append(accessToken);
                requestUrlBuilder.append("&&appId=").append(appId);
                // The fId value is the same for every upload made here.
                requestUrlBuilder.append("&&fId=").append("t_receipt_match_bill");
                // The local path is passed both as the file to read and as the "url" text field
                // that upload sends and puts in its error messages.
                uploadedPath = upload(requestUrlBuilder.toString(), localPath, localPath, fileName);
            } catch (Exception e) {
                // Any failure, including token errors, is logged with the file name and rethrown
                // as a service exception.
                logger.error("上传失败-{}-{}", fileName, e.getMessage());
                throw EBExceiptionUtil.serviceException(e);
            }
            logger.info("文件{}已经上传,返回文件名：{}", localPath, uploadedPath);
            return uploadedPath;
        }else{
            FileService fs = FileServiceFactory.getAttachmentFileService();
            // Opening the stream here is what can raise the declared FileNotFoundException when
            // localPath does not exist.
            FileItem file = new FileItem(fileName, localPath, new FileInputStream(localPath));
            file.setCreateNewFileWhenExists(true);//同名文件，不覆盖
            return fs.upload(file);
        }

    }

    private static String getAppToken() {
        IParameter parameter = EBContext.getContext().getParameter();
        String appId = parameter.getBankParameter("appId");
        String url = parameter.getBankParameter("url") + "api/getAppToken.do";
        String appSecuret = parameter.getBankParameter("appSecuret");
        String accountId = parameter.getBankParameter("accountId");
        // The cache key is accountId + appId + "app_token"; for example, accountId "A1" and appId
        // "X" give "A1Xapp_token".
        String appTokenKey = accountId + appId + "app_token";
        try {
            String appToken = CosmicCache.get(appTokenKey);
            if (StringUtils.isEmpty(appToken)) {
                //apptoken为空或者过期
                try(CloseableHttpClient httpClient = HttpClients.createDefault()) {

                    HttpPost httpPost = new HttpPost(url);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", appId);
                    jsonObject.put("appSecuret", appSecuret);
                    jsonObject.put("accountId", accountId);
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    entity.setContentEncoding("utf-8");
                    entity.setContentType("application/json");
                    httpPost.setEntity(entity);
                    // 日志中屏蔽密钥
                    JSONObject logJson = (JSONObject) jsonObject.clone();
                    logJson.put("appSecuret", "******");
                    logger.info("发送请求获取AppToken-请求报文：" + logJson.toJSONString());
                    logger.info("发送请求获取AppToken：" + httpPost.getURI());
                    // The HTTP status is not checked, so a failed call shows up as a missing data
                    // object or token below.
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AppToken响应报文：" + maskToken(result, "app_token"));
                    JSONObject responseJson = JSONObject.parseObject(result);
                    // The response must hold a data object. If app_token is missing inside it,
                    // toString throws, and the catch below wraps that error.
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回报文没data数据%s。", "FileServerUtil_7", "ebg-note-business", new Object[0]), responseJson));//苍穹返回报文没data数据
                    }
                    appToken = data.get("app_token").toString();
                    // The token is cached with a lifetime argument of 60, much shorter than the
                    // 1800 used for the access token.
                    CosmicCache.cosmicCache.put(appTokenKey, appToken, 60);
                    if (StringUtils.isEmpty(appToken)) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回错误：%s。", "FileServerUtil_6", "ebg-note-business", new Object[0]), result));//苍穹返回错误：
                    }

                } catch (Exception e) {
                    logger.error("获取apptoken-苍穹返回错误：{}", e.getMessage());
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("苍穹返回错误：", "FileServerUtil_0", "ebg-note-business", new Object[0]), e);//苍穹返回错误：
                }
            }
            return appToken;
        } catch (Exception e) {
            logger.error("获取apptoken异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Returns the cached access token for the account if present. Otherwise it logs in with the
     * user bank parameter and the given app token, and caches the result.
     */
    private static String getAccessToken(String appToken) {
        IParameter parameter = EBContext.getContext().getParameter();
        String appId = parameter.getBankParameter("appId");
        String url = parameter.getBankParameter("url") + "api/login.do";
        String accountId = parameter.getBankParameter("accountId");
        String user = parameter.getBankParameter("user");
        if (StringUtils.isEmpty(appToken)) {
            getAppToken();
        }
        // The key follows the same pattern, for example "A1Xaccess_token", so the app token and
        // access token for one account never share a cache entry.
        String accessTokenKey = accountId + appId + "access_token";
        try {
            String accessToken = CosmicCache.get(accessTokenKey);
            if (StringUtils.isEmpty(accessToken)) {
                try(CloseableHttpClient httpClient = HttpClients.createDefault();) {
                    HttpPost httpPost = new HttpPost(url);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user", user);
                    // The app token is sent under the field name apptoken, which is the field
                    // masked in the logged copy.
                    jsonObject.put("apptoken", appToken);
                    jsonObject.put("accountId", accountId);
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    entity.setContentEncoding("utf-8");
                    entity.setContentType("application/json");
                    httpPost.setEntity(entity);
                    // 日志中屏蔽令牌
                    JSONObject logJson = (JSONObject) jsonObject.clone();
                    logJson.put("apptoken", "******");
                    logger.info("发送请求获取AccessToken-请求报文：" + logJson.toJSONString());
                    logger.info("发送请求获取AccessToken：" + httpPost.getURI());
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AccessToken响应报文：" + maskToken(result, "access_token"));
                    JSONObject responseJson = JSONObject.parseObject(result);
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回报文没data数据%s。", "FileServerUtil_7", "ebg-note-business", new Object[0]), result));
                    }
                    accessToken = data.get("access_token").toString();
                    CosmicCache.cosmicCache.put(accessTokenKey, accessToken, 1800);
                    if (StringUtils.isEmpty(accessToken)) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回错误：%s。", "FileServerUtil_6", "ebg-note-business", new Object[0]), result));
                    }

                } catch (Exception e) {
                    logger.error("getAccessToken-苍穹返回错误：{}", e.getMessage());
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("苍穹返回错误：", "FileServerUtil_0", "ebg-note-business", new Object[0]), e);
                }
            }
            return accessToken;
        } catch (Exception e) {
            logger.error("获取accesstoken异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Returns a token response for the log with the token under data masked, as the request logs
     * mask theirs. A body that is not such a JSON object is returned as it is.
     */
    private static String maskToken(String result, String tokenKey) {
        try {
            JSONObject logJson = JSONObject.parseObject(result);
            JSONObject data = logJson.getJSONObject("data");
            if (data != null && data.containsKey(tokenKey)) {
                data.put(tokenKey, "******");
            }
            return logJson.toJSONString();
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Posts the file and returns the url field of the JSON reply. path only travels as the "url"
     * form field and appears in error messages, while localFilePath is the file actually read.
     */
    private static String upload(String requestUrl, String path, String localFilePath, String fileName) {

        try(CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(requestUrl);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // The file part is named "file" and carries fileName as its file name, so the stored
            // name follows the caller's name, not the local path.
            builder.addBinaryBody("file",  FileCommonUtils.getFileByPath(localFilePath), ContentType.MULTIPART_FORM_DATA, fileName);
            ContentType contentType = ContentType.create("multipart/form-data", Charset.forName("UTF-8"));
            // The text part declares UTF-8, so the path text is sent in that encoding.
            builder.addTextBody("url", path, contentType);
            HttpEntity entity = builder.build();
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            String responseStr = EntityUtils.toString(responseEntity);
            // An empty body counts as a failure before any JSON parsing.
            if(StringUtils.isEmpty(responseStr)){
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件:%1$s上传失败,苍穹未返回数据", "FileServerUtil_9", "ebg-note-business", new Object[0]), path));//文件:%s上传失败,苍穹未返回数据
            }
            logger.info("上传文件响应报文：" + responseStr);
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            // Success requires a status field equal to "success". A reply without status fails
            // with a null pointer, which the catch turns into a service exception.
            if (!"success".equals(jsonObject.get("status").toString())) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件:%1$s上传失败,苍穹返回报文:%2$s", "FileServerUtil_8", "ebg-note-business", new Object[0]), path, jsonObject.toJSONString()));
            }
            return jsonObject.get("url").toString();  //url为返回的上传文件路径
        } catch (Exception e){
            logger.error("上传文件异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("上传文件异常：", "FileServerUtil_5", "ebg-note-business", new Object[0]), e);
        }

    }
}
