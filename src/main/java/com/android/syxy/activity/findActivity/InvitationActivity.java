/*
 * Lets a logged-in user write a post with a title, a body and up to nine pictures, and send it to
 * the server. The album picker returns paths to onActivityResult, which shows them in the grid. A
 * background thread then decodes each picture, JPEG-compresses it, encodes it as Base64 and hands
 * it back to the main thread, where getPicUrl uploads it. Each upload reply goes to
 * processBase64Pic, which adds the returned URL to list or counts the picture in failed. The send
 * listener calls sendInvitation only once every picked path is counted as uploaded or failed, and
 * sendInvitation joins the URLs into one field of the post request.
 */
package com.android.syxy.activity.findActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.syxy.R;
import com.android.syxy.adapter.InvitationGridAdapter;
import com.android.syxy.base.BaseActivity;
import com.android.syxy.base64.Base64Coder;
import com.android.syxy.bean.InvitationBase64Bean;
import com.android.syxy.bean.InvitationReplyBean;
import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.utils.MD5Encoder;
import com.android.syxy.widget.APIService;
import com.android.syxy.widget.NoDoubleClickListener;
import com.google.gson.Gson;
import com.xiao.ablepsia.Symptom;
import com.yanzhenjie.album.Album;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 未登录不能访问.邀请页面
 */

@Symptom("需要登录才能打开")
public class InvitationActivity extends BaseActivity {

    //选择图片的请求码
    private int ACTIVITY_REQUEST_SELECT_PHOTO = 100;
    //返回
    private ImageView iv_play_audio_back;
    //上传图片
    private ImageView iv_upload_pic;
    //邀请的标题
    private EditText et_invitation_title;
    //邀请的内容
    private EditText et_invitation_content;
    //发送
    private Button btn_invitation_send;
    /**
     * Grid that shows thumbnails of the picked paths through adapter.
     */
    private GridView gv_upload_pic;
    //引入适配器
    private InvitationGridAdapter adapter;
    //承载传给服务器的图片集合
    private List<String> list;
    //图片的路径集合
    private List<String> pathList;
    //上传失败的图片个数
    private int failed;

    /**
     * Only inflates the layout and looks up the views; listeners are attached separately in
     * setListener.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitation);
        invalidataView();
    }

    private void invalidataView() {
        //返回
        iv_play_audio_back = (ImageView) findViewById(R.id.iv_play_audio_back);
        //上传图片
        iv_upload_pic = (ImageView) findViewById(R.id.iv_upload_pic);
        //邀请的标题
        et_invitation_title = (EditText) findViewById(R.id.et_invitation_title);
        //邀请的内容
        et_invitation_content = (EditText) findViewById(R.id.et_invitation_content);
        //发送
        btn_invitation_send = (Button) findViewById(R.id.btn_invitation_send);
        gv_upload_pic = (GridView)

                findViewById(R.id.gv_upload_pic);

    }

    /**
     * Runs when the page closes while uploads may still be in flight, so it tears down state that
     * late callbacks would otherwise touch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (send != null) {
            send = null;
        }
        if (upload != null) {
            upload = null;
        }
        // Setting list to null here is the signal processBase64Pic checks: a reply arriving after
        // the page closes returns early instead of using the dismissed dialog.
        if (list != null) {
            list.clear();
            list = null;
        }
        if (pathList != null) {
            pathList.clear();
            pathList = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    /**
     * 防抖快速点击事件 返回
     */
    NoDoubleClickListener back = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            back = null;
            finish();
        }
    };
    /**
     * 防抖快速点击事件 发送
     */
    NoDoubleClickListener send = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            // With no picture picked, pathList stays null and the post goes out at once. Otherwise
            // every picked path must be counted as an uploaded URL or a failure. For example, 3
            // picked, 1 uploaded and 1 failed gives 3 != 2, so only a toast is shown.
            if (pathList == null) {
                //没上传图片
                sendInvitation();
            } else if (pathList.size() != list.size() + failed) {
                //上传成功和失败的个数加起来不够,图片上传没完成
                setToast("图片正在上传");
            } else {
                sendInvitation();
            }


        }
    };
    /**
     * 防抖快速点击事件 上传图片
     */
    NoDoubleClickListener upload = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            uploadPic();
        }
    };

    @Override
    protected void setListener() {
        super.setListener();
        iv_play_audio_back.setOnClickListener(back);
        btn_invitation_send.setOnClickListener(send);
        iv_upload_pic.setOnClickListener(upload);
    }

    /**
     * 上传图片
     */
    private void uploadPic() {
        // Opens the album picker for at most 9 images; the chosen paths come back through
        // onActivityResult under request code 100.
        Album.startAlbum(this, ACTIVITY_REQUEST_SELECT_PHOTO, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new selection replaces pathList, list and failed, so pictures from an earlier
        // selection are no longer sent with the post.
        if (requestCode == ACTIVITY_REQUEST_SELECT_PHOTO && resultCode == RESULT_OK) {
            pathList = Album.parseResult(data);
            if (pathList.size() > 0) {
                adapter = new InvitationGridAdapter(this, pathList);
                gv_upload_pic.setAdapter(adapter);

                // The counters are reset before any upload starts, so the send check compares
                // against this selection only.
                list = new ArrayList<>();
                failed = 0;
                dialog = new ProgressDialog(this);
                dialog.setMessage("正在上传图片...");
                dialog.show();
                //线程用路径集合的副本,onDestroy会清空pathList
                final List<String> paths = new ArrayList<>(pathList);

                // Decoding and compressing run off the main thread. Each finished picture, or each
                // failure, is handed back with runOnUiThread, so list and failed are only changed
                // on the main thread.
                new Thread() {

                    @Override
                    public void run() {
                        super.run();

                        for (int i = 0; i < paths.size(); i++) {
                            //得到路径
                            String actualFilePath = paths.get(i);
                            //将路径 转成bitmap
                            Bitmap bitmap = BitmapFactory.decodeFile(actualFilePath);
                            // decodeFile returns null for a file it cannot read as an image.
                            // Reporting it as a failure keeps uploaded plus failed equal to the
                            // number of paths, so sending can still go ahead.
                            if (bitmap == null) {
                                //解不开的图片不上传,按上传失败处理
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        processBase64Pic(null);
                                    }
                                });
                                continue;
                            }
                            //压缩bitmap
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            //将bitmap压缩成baos——>字节数组输出流  CompressFormat压格式 quality:要压缩bitmap的质量 stream:接收压缩数据的输出流
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                            //字节数组输出流转成 字节数组
                            byte[] bytes = baos.toByteArray();
                            //字节数组转成带换行的Base64的String
                            final String base64pic = new String(Base64Coder.encodeLines(bytes));

                            //在主线程上传
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getPicUrl(base64pic);
                                }
                            });

                        }
                    }
                }.start();
            }
        }

    }

    /**
     * 上传base64的字符串
     */
    private void getPicUrl(String base64pic) {
        // Builds the form fields for one picture: the Base64 text, the user id, the action name,
        // and a token that is the MD5 of the action name, the Base64 text and a fixed suffix.
        Map<String, String> map = null;
        try {
            //初始化map
            map = new HashMap<>();
            map.put("headimg", base64pic);
            map.put("userId", GlobalConstant.USER_ID);
            map.put("token", MD5Encoder.encode("user_upload_headimg" + base64pic + "YOUR_TOKEN_SALT"));
            map.put("action", "user_upload_headimg");

        } catch (Exception e) {
            e.printStackTrace();
        }
        //初始化retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.service.example/")
                //增加返回字符串的解析器(支持将字符串转成成基本数据类型)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        //网络请求接口的实例 创建 APIService 对象
        APIService apiService = retrofit.create(APIService.class);
        //得到当前请求
        Call<String> call = apiService.upload(map);
        //入队
        call.enqueue(new Callback<String>() {
            // Retrofit on Android delivers these callbacks on the main thread, so processBase64Pic
            // runs there. A failed request is passed on as null so that it is counted as a
            // failure.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("TAG", "发帖上传图片成功--->" + response.body());
                processBase64Pic(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG", "发帖上传图片失败--->" + t.toString());
                processBase64Pic(null);
            }
        });
    }


    //承载bitmap
    private Bitmap bitmap;
    //进度提示dialog
    private ProgressDialog dialog;

    /**
     * 处理服务器返回来的Json数据
     *
     * @param body 为null时按上传失败处理
     */
    private void processBase64Pic(String body) {
        // Late replies can arrive after onDestroy has nulled list and dismissed the dialog.
        if (list == null) {
            //页面已销毁
            return;
        }
        //实例化
        Gson gson = new Gson();
        // Gson returns null for a null body; this is how failed requests and unreadable files
        // reach the failure branch below.
        InvitationBase64Bean invitationBase64Bean = gson.fromJson(body, InvitationBase64Bean.class);
        if (invitationBase64Bean == null) {
            //上传失败 dialog取消,这张图片不随帖子发送
            failed++;
            setToast("图片上传失败");
            // The dialog closes on the first failure even if other uploads are still running; the
            // send check still waits until they are counted.
            dialog.dismiss();
            return;
        }
        int status = invitationBase64Bean.getStatus();
        invitationBase64Bean.getErrmsg();
        // Only status 200 with a list object records the returned image URL in list.
        if (status == 200) {
            InvitationBase64Bean.ListBean listBean = invitationBase64Bean.getList();
            if (listBean != null) {
                String headimgurl = listBean.getHeadimgurl();
                list.add(headimgurl);
                //释放bitmap资源
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
                // The dialog closes here only when every path has produced a URL; after any
                // failure it was already closed in a failure branch.
                if (list.size() == pathList.size()) {
                    //全部上传完成 dialog取消
                    dialog.dismiss();
                }
            }
        } else {
            //上传失败 dialog取消,这张图片不随帖子发送
            failed++;
            setToast("图片上传失败");
            dialog.dismiss();
        }
    }

    /**
     * 发送邀请帖子
     */
    private void sendInvitation() {
        //邀请内容
        String content = et_invitation_content.getText().toString().trim();
        //邀请标题
        String title = et_invitation_title.getText().toString().trim();
        // The title is checked before the content, so when both are empty only the title toast is
        // shown.
        if (TextUtils.isEmpty(title)) {
            setToast("请输入标题");
        } else if (TextUtils.isEmpty(content)) {
            setToast("请输入内容");
        } else {
            String substring = null;
            // list is null when no pictures were picked, which leaves picss out of the request.
            // Otherwise ArrayList.toString gives for example "[u1, u2]", and dropping the brackets
            // sends "u1, u2".
            if (list != null) {
                //拼接图片地址
                String s = list.toString();
                Log.e("TAG", "s--->" + s);
                //去掉首尾的方括号
                substring = s.substring(1, s.lastIndexOf("]"));
            }
            Map<String, String> map = null;
            try {
                //初始化map
                map = new HashMap<>();
                map.put("action", "addtopic");
                map.put("title", title);
                map.put("info", content);
                // If every upload failed, list is empty and "[]" becomes an empty string, so picss
                // is omitted.
                if (!TextUtils.isEmpty(substring)) {
                    map.put("picss", substring);
                }
                map.put("userId", GlobalConstant.USER_ID);
                map.put("id", "12");
                // The token is the MD5 of the action name, user id and title followed by a fixed
                // suffix; the content and pictures are not part of it.
                map.put("token", MD5Encoder.encode("addtopic" + GlobalConstant.USER_ID + title + "YOUR_TOKEN_SALT"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            //初始化retrofit
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://api.service.example/")
                    //增加返回字符串的解析器(支持将字符串转成成基本数据类型)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

            //网络请求接口的实例 创建 APIService 对象
            APIService apiService = retrofit.create(APIService.class);
            //得到当前请求
            Call<String> call = apiService.call(map);
            //入队
            call.enqueue(new Callback<String>() {
                // Only a successful response is parsed; on failure nothing is shown and the page
                // stays open.
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.e("TAG", "发帖上传图片成功--->" + response.body());
                    processHeadPic(response.body());
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("TAG", "发帖上传图片失败--->" + t.toString());

                }
            });
        }


    }

    /**
     * Parses the post reply. Status 200 shows the server's message and closes the page, and 500
     * shows a network error toast. Any other status, or a null body, leaves the page open with no
     * message.
     */
    private void processHeadPic(String body) {
        //实例化
        Gson gson = new Gson();
        InvitationReplyBean invitationReplyBean = gson.fromJson(body, InvitationReplyBean.class);
        if (invitationReplyBean == null) {
            return;
        }
        int status = invitationReplyBean.getStatus();
        String errmsg = invitationReplyBean.getErrmsg();
        if (status == 200) {
            //成功
            setToast(errmsg);
            finish();
        } else if (status == 500) {
            setToast("网络连接异常");
        }
    }


}
