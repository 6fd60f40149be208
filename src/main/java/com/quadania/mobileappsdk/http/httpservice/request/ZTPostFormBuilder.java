/*
 * Builds and asynchronously sends a multipart form POST that uploads files together with form
 * parameters. Callers queue files through addFile or addFiles, then call enqueue. enqueue checks
 * connectivity and the URL, then assembles the request from the inherited url, tag, headers and
 * params. It wraps the body so the callback can follow upload progress and hands the call to an
 * OkHttp client chosen by host. Problems found before sending reach the callback through
 * deliverNetFailure rather than being thrown, and the synchronous execute path returns null.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import android.text.TextUtils;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.progress.ZTWrapProgressRequestBody;
import com.quadania.mobileappsdk.http.httpservice.response.ZTSynResponse;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTMime;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTNet;
import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上传文件请求参数builder类。
 */
public class ZTPostFormBuilder extends ZTHttpRequestBuilder<ZTPostFormBuilder>
{
    /**
     * Pairs a form field name with the file sent under it; each instance becomes one form-data
     * part in enqueue.
     */
    protected static class FileInput
    {
        public String fileKey;
        public File file;

        public FileInput(String fileKey, File file)
        {
            this.fileKey = fileKey;
            this.file = file;
        }

        @Override
        public String toString()
        {
            return "ZTPostFormBuilder#FileInput{" +
                    "fileKey='" + fileKey + '\'' +
                    ", file=" + file +
                    '}';
        }
    }

    /**
     * Files to upload, kept in the order they were added; enqueue writes their parts before any
     * parameter parts.
     */
    private List<FileInput> files = new ArrayList<FileInput>();


    /***********************************************************************************************************************
     * 功能描述: 异步请求，ZTPostFormBuilder类实现上传文件功能
     * 输入参数: asynCallback                 回调接口
     * 返回值: void
     ***********************************************************************************************************************/
    @Override
    public void enqueue(ZTAsynCallback asynCallback)
    {

        // When offline or when the URL is empty, the request is not sent and the callback gets onNetFailure.
        if (!ZTNet.isOnline(ZTHttpService.getApplication()))//检查网络
        {
            GiantSDKLog.getInstance().e("网络异常，请求不再发出");
            if (asynCallback != null)
            {
                asynCallback.deliverNetFailure(null, new ConnectException("网络不可用"));
            }
            return;
        }

        if (TextUtils.isEmpty(url))
        {
            GiantSDKLog.getInstance().e("URL 为空");
            if (asynCallback != null)
            {
                asynCallback.deliverNetFailure(null, new IllegalArgumentException("URL 为空"));
            }
            return;
        }

        // Assigns back to the field, so the rewritten URL stays on the builder after this call.
        url = rebuildUrl(url);

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        if (tag != null)//添加标签，根据TAG值，可以在请求执行过程中（执行，也包括队列等待），取消该请求
        {
            builder.tag(tag);
        }


        if (headers != null)//添加HTTP请求头参数
        {
            appendHeaders(builder, headers);
        }

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data, the encoding used for file upload fields.
        multipartBuilder.setType(MultipartBody.FORM);

        for (FileInput fileInput : files)//添加文件内容
        {
            try
            {
                // The file name is URL-encoded as UTF-8 before it goes into the part header; for
                // example "my file.txt" is sent as "my+file.txt". The MIME type is still guessed
                // from the raw name, and any throwable here, including one from creating the body,
                // falls through to the catch branch.
                String encode_filename = URLEncoder.encode(fileInput.file.getName(), "UTF-8");
                multipartBuilder.addFormDataPart(fileInput.fileKey, encode_filename, RequestBody.create(ZTMime.guessMimeType(fileInput.file.getName()), fileInput.file));
            }
            catch (Throwable excpt)
            {
                //文件名编码失败时使用原文件名
                multipartBuilder.addFormDataPart(fileInput.fileKey, fileInput.file.getName(), RequestBody.create(ZTMime.guessMimeType(fileInput.file.getName()), fileInput.file));
            }
        }

        if (params != null)//添加请求参数
        {
            for (String key : params.keySet())
            {
                Object ob = params.get(key);
                // Each value is sent as its toString text, so an Integer 5 becomes the part value
                // "5"; parameter parts follow the file parts in the map's iteration order.
                multipartBuilder.addFormDataPart(key, ob.toString());
            }
        }


        RequestBody requestBody = multipartBuilder.build();

        //包装请求体(主要用来通知上传进度)
        ZTWrapProgressRequestBody wrapReq = new ZTWrapProgressRequestBody(requestBody, asynCallback);
        Request okhttpRequest = builder.post(wrapReq).build();

        if (asynCallback != null)//通知回调接口onStart
        {
            // onStart is called on the calling thread before the call is queued, so it comes
            // before any network work for this request.
            asynCallback.onStart(okhttpRequest);

        }

        //步骤1，获取OkHttpClient实例
        OkHttpClient okHttpClient = ZTHttpService.getHttpClient(okhttpRequest.url().host());

        //步骤2，分别利用okHttpClient和okhttpRequest创建Call对象
        Call call = okHttpClient.newCall(okhttpRequest);

        //步骤3，将call加入进队列，在未来某个时候会执行这个call
        call.enqueue(asynCallback);
    }


    /***********************************************************************************************************************
     * 功能描述: 同步请求（未实现，返回null）
     * 输入参数:
     * 返回值: ZTSynResponse
     ***********************************************************************************************************************/
    @Override
    public ZTSynResponse execute() throws IOException {
        // No synchronous upload happens here; callers receive null rather than a response and must
        // use enqueue instead.
        return null;
    }


    /***********************************************************************************************************************
     * 功能描述: 添加文件到files中
     * 输入参数:
     * 返回值: ZTPostFormBuilder
     ***********************************************************************************************************************/
    public ZTPostFormBuilder addFiles(String key, Map<String, File> files)
    {
        // The map keys are not used: every file in the map is sent under the same field name key,
        // in the map's iteration order, producing several parts that share one field name.
        for (String filename : files.keySet())
        {
            this.files.add(new FileInput(key, files.get(filename)));
        }
        return this;
    }


    /***********************************************************************************************************************
     * 功能描述: 添加文件到files中
     * 输入参数:
     * 返回值: ZTPostFormBuilder
     ***********************************************************************************************************************/
    public ZTPostFormBuilder addFile(String name, File file)
    {
        // Appends rather than replaces, so calling this twice with the same name sends two parts
        // under that field name.
        files.add(new FileInput(name, file));
        return this;
    }

}
