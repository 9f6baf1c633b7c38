/*
 * Wraps the server's named API calls into typed result beans and stores their side effects on the
 * device. Each method builds an `Xapi` request with the context from `getContext()`, adds its
 * parameters, runs one named call and turns the returned JSON envelope (`err_code`, `err_msg`,
 * response body) into a bean. On success many methods also persist data: book and user rows
 * through `DataCenterHelper`, the uid through `GeneralUtil`, Alipay tokens through `GlobeSet`, and
 * chapter or cache files on external storage. Failures are reported in the bean's `err_code`: the
 * server's own code is copied where the envelope parses, and -1 covers a null or unparsable reply.
 * The chapter methods also use -2 for a missing SD card or a chapter save that fails. Several
 * calls change their parameters or endpoint according to `AppConfig.TAG`.
 */
package cn.xs8.app.network;

import android.content.ContentValues;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.AddFavorite;
import cn.xs8.app.content.AliPayBean;
import cn.xs8.app.content.AppVersion;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.BookChapterPunch;
import cn.xs8.app.content.BookShelfCase;
import cn.xs8.app.content.BookUpdate;
import cn.xs8.app.content.Comment;
import cn.xs8.app.content.DelFavorite;
import cn.xs8.app.content.FavoriteBooks;
import cn.xs8.app.content.Feedback;
import cn.xs8.app.content.JsonData.Response;
import cn.xs8.app.content.Pay_Eft_Bean;
import cn.xs8.app.content.QQBean;
import cn.xs8.app.content.Reward;
import cn.xs8.app.content.SingleVipVolumeBean;
import cn.xs8.app.content.SmsPayBean;
import cn.xs8.app.content.SystemPop;
import cn.xs8.app.content.User;
import cn.xs8.app.content.UserMobile;
import cn.xs8.app.content.UserPunch;
import cn.xs8.app.dao.DataCenter;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.global.CommentConfig;
import cn.xs8.app.reader.setting.GlobeSet;
import cn.xs8.app.reader.util.ChapterBuy;
import cn.xs8.app.reader.util.FileUtils;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.FileUtil;
import cn.xs8.app.utils.GeneralUtil;
import cn.xs8.app.utils.MD5util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xs8 http请求业务层<br>
 * 主要处理 http请求 返回的数据<br>
 * 本类为实现网络请求的类<br>
 */
public class HttpInterfaceWrap extends HttpInterface
{
    
    /**
     * 获取小说抬头部分的信息
     *
     */
    protected static Book book_info(String bid)
    {
        // `nomalBean` fills this empty Book from the raw reply, so the result is never null here
        // and errors are read through `isErr()`.
        Book b = new Book();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("bid", bid);
        String result = api.run("book.info");
        Book book = nomalBean(b, result,Book.class);
        
        // Only a successful reply refreshes the locally stored book header; a failed call leaves
        // the cached row untouched.
        if(!book.isErr())
        {
            DataCenterHelper.updateBookInfo(getContext(),bid, book);
        }
        return book;
    }
    
    
    /**
     *获取目录部分的内容  v2版本
     *
     */
    protected static Book book_chapter_list(String bid)
    {
        Book b = new Book();
        // The bid is set before the call so the caller can tell which book the status belongs to,
        // even when the request fails.
        b.setBid(bid);
        
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("bid", bid);
        // The catalogue itself is not copied into the returned Book. The response body is handed
        // to `saveCatalogues` and the bean carries only a status code.
        String result = api.run("book.chapter.list_v2");
        
        
        if(result!=null)
        {
            Response response = FastJsonHelper.getObject(result, Response.class);
            if(response!=null)
            {
                if(response.getErr_code()==0)
                {
                    // Status mapping on a server success: 0 when `saveCatalogues` reports true, -1
                    // when it reports false, and -2 when no SD card is present, because nothing
                    // can be stored then.
                    if(FileUtil.hasSdcard()){
                      if(saveCatalogues(bid, response.getResponse()))
                      {
                          b.setErr_code(0);
                      }else{
                          b.setErr_code(-1);
                      }
                    }else{
                        b.setErr_code(-2);
                    }
                    return b;
                }
                else
                {
                    // A non-zero server code is passed through together with its message, so the
                    // caller can show the server's own text.
                    b.setErr_code(response.getErr_code());
                    b.setErr_msg(response.getErr_msg());
                    return b;
                }
            }
        }
        
        // Reached when the reply is null or does not parse into a `Response` envelope.
        b.setErr_code(-1);
        return b;
    }
    
    
    /**
     * 获取章节内容
     *
     */
    protected static Book book_chapter_get(String bid, String tids)
    {
        Book book = new Book();
        book.setBid(bid);
        
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("bid", bid);
        api.addParam("tids", tids);
        
        String result = api.run("book.chapter.get",false);
        
        if(result!=null)
        {
            Response response = FastJsonHelper.getObject(result, Response.class);
            if(response!=null)
            {
                if(response.getErr_code()==0)
                {
                    if(FileUtil.hasSdcard()){
                        
                      // The response body is read as a map from chapter id (tid) to that chapter's
                      // JSON text.
                      Map<String, String> map = FastJsonHelper.getMapStr(response.getResponse());
                      if(map!=null && map.size()!=0 ){
                          // tids is a comma-separated list; each id is looked up in the map in the
                          // order given.
                          String[] tid = tids.split(",");
                          for(int j = 0;j<tid.length; j++){
                              //这里不能判断map.size()，因为map.size()的长度可能小于tid.length()的长度
                              if(map.get(tid[j])==null)
                              {
                                  break;
                              }
                              // Each chapter is rewrapped as a one-key object, e.g. tid 10 with
                              // value V is saved as {"10":V}. This matches the id-to-chapter shape
                              // of the server's map.
                              String resultChapter = "{\""+tid[j]+"\":" + map.get(tid[j]) + "}";
                              // The first chapter that fails to save aborts with -2; files written
                              // for earlier tids in the same call stay on disk.
                              if(!saveChapter(bid,tid[j], resultChapter))
                              {
                                  book.setErr_code(-2);
                                  return book;
                              }
                          }
                          book.setErr_code(0);
                          return book;
                      }else{
                          // An empty or unparsable chapter map counts as a generic failure (-1)
                          // even though the server reported success.
                          book.setErr_code(-1);
                          return book;
                      }
                      
                    }else{
                        book.setErr_code(-2);
                        return book;
                    }
                }
                else
                {
                    book.setErr_code(response.getErr_code());
                    book.setErr_msg(response.getErr_msg());
                    return book;
                }
            }
        }
        book.setErr_code(-1);
        return book;
    }
    
    
    /**
     * 获取VIP章节内容
     *
     */
    protected static Book book_Get_Vip(String bid,String tids,String uid)
    {
        Book book = new Book();
        
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("bid", bid);
        api.addParam("tids", tids);
        api.addParam("uid", uid);
        
        
        String result;

        if(AppConfig.TAG == 16711681 || AppConfig.TAG == 16711683)
        {
            result = api.run("book.chapter.get.vip",true);
        }
        else
        {
            result = api.run("book.chapter.get.vip",true);
        }
        
        if(result!=null)
        {
            Response response = FastJsonHelper.getObject(result, Response.class);
            if(response!=null)
            {
                if(response.getErr_code()==0)
                {
                    if(FileUtil.hasSdcard()){
                        
                      // Same per-tid flow as `book_chapter_get`, but the chapters are written as
                      // bytes through `saveVipChapter`. The uid parameter is part of the request.
                      Map<String, String> map = FastJsonHelper.getMapStr(response.getResponse());
                      if(map!=null && map.size()!=0 )
                      {
                          String[] tid = tids.split(",");
                          for(int j = 0;j<tid.length; j++)
                          {
                              if(map.get(tid[j])==null)
                              {
                                  break;
                              }
                              String resultChapter = "{\""+tid[j]+"\":" + map.get(tid[j]) + "}";
                              // As in the free-chapter path, a failed save returns -2 at once and
                              // earlier saved tids are kept.
                              if(!saveVipChapter(bid,tid[j], resultChapter.getBytes()))
                            {
                                book.setErr_code(-2);
                                return book;
                            }
                          }
                          book.setErr_code(0);
                          return book;
                      }else{
                          book.setErr_code(-1);
                          return book;
                      }
                      
                    }else{
                        book.setErr_code(-2);
                        return book;
                    }
                }
                else
                {
                    book.setErr_code(response.getErr_code());
                    book.setErr_msg(response.getErr_msg());
                    return book;
                }
            }
        }
        book.setErr_code(-1);
        return book;
    }
    
    
    /**
     * 购买整卷VIP章节
     *
     */
    protected static Book book_Get_Vip_Volume(String bid,String tid,String uid)
    {
        Book book = new Book();
        
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("bid", bid);
        api.addParam("tid", tid);
        api.addParam("uid", uid);
        
        // Orders a whole volume; the tid passed in identifies it, and no chapter text is expected
        // in this reply.
        String result = api.run("book.chapter.vip.order_volume",true);
        
        if(result!=null)
        {
            Response response = FastJsonHelper.getObject(result, Response.class);
            if(response!=null)
            {
                if(response.getErr_code()==0)
                {
                    if(FileUtil.hasSdcard()){
                        
                        // A server-level success is only treated as a purchase when the body
                        // parses into `SingleVipVolumeBean` and its status is exactly "SUCC".
                        SingleVipVolumeBean volumBean = FastJsonHelper.getObject(response.getResponse(),SingleVipVolumeBean.class);
                      if(volumBean!=null && volumBean.getStatus().equals("SUCC")){
                          
                          book.setErr_code(0);
                          // The tid is recorded as bought through `ChapterBuy` only after the
                          // "SUCC" check passes, and only when an SD card is present.
                          ChapterBuy.saveBuyChapter(tid);
                          return book;
                      }else{
                          // When the status check fails, the envelope's code and message are
                          // copied as they are.
                          book.setErr_code(response.getErr_code());
                          book.setErr_msg(response.getErr_msg());
                          return book;
                      }
                    }else{
                        book.setErr_code(-2);
                        return book;
                    }
                }
                else
                {
                    book.setErr_code(response.getErr_code());
                    book.setErr_msg(response.getErr_msg());
                    return book;
                }
            }
        }
        book.setErr_code(-1);
        return book;
    }
    
    
    
    /**
     * 点券购买
     *
     */
    protected static Book book_punch(String bid,String tids)
    {
        Book book = new Book();
        book.setBid(bid);
        
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("bid", bid);
        api.addParam("tids", tids);
        
        // The device id from `Xs8_Application` goes with the point-coupon purchase, alongside the
        // book and chapter ids.
        api.addParam("device_id", Xs8_Application.getDeviceId_2());
        
        String result = api.run("book.pointpurchase",true);
        
        if(result!=null)
        {
            Response response = FastJsonHelper.getObject(result, Response.class);
            if(response!=null)
            {
                if(response.getErr_code() == 0)
                {
                    // Here the chapter map is nested inside a `BookChapterPunch` object's chapters
                    // field, not sent directly as the response body.
                    BookChapterPunch chapterPunch = FastJsonHelper.getObject(response.getResponse(), BookChapterPunch.class);
                    if(chapterPunch!=null){
                        Map<String, String> map = FastJsonHelper.getMapStr(chapterPunch.getChapters());
                        if(map!=null && map.size()!=0 )
                        {
                            // Same tid loop as the VIP download: stop at the first tid missing
                            // from the map, save each earlier one with `saveVipChapter`, and
                            // return -2 on the first failed save.
                            String[] tid = tids.split(",");
                            for(int j = 0;j<tid.length; j++)
                            {
                                if(map.get(tid[j])==null)
                                {
                                    break;
                                }
                                String resultChapter = "{\""+tid[j]+"\":" + map.get(tid[j]) + "}";
                                if(!saveVipChapter(bid,tid[j], resultChapter.getBytes()))
                                {
                                    book.setErr_code(-2);
                                    return book;
                                }
                            }
                            book.setErr_code(0);
                            return book;
                        }else{
                            book.setErr_code(-1);
                            return book;
                        }
                    }
                }
                // Reached for a non-zero server code, and also when the body does not parse into
                // `BookChapterPunch`. In both cases the envelope's code is copied.
                book.setErr_code(response.getErr_code());
                return book;
            }
        }
        book.setErr_code(-1);
        return book;
    }
    
    
    /**
     * 能自动判断的书籍更新
     * @param bids
     * @return
     */
    protected static BookUpdate book_check_updata(String bids)
    {
        // This bean is returned at the end, but the loop below replaces it with each parsed entry.
        // A successful call therefore returns the last matching book's update, or this empty bean
        // if none matched.
        BookUpdate bookUpdate = new BookUpdate();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("bids", bids);
        
        String result = api.run("book.checkupdate");
        if(result!=null)
        {
            Response response = FastJsonHelper.getObject(result, Response.class);
            if(response!=null)
            {
                if(response.getErr_code()==0)
                {
                    String obj = response.getResponse();
                    // The body is expected to be an object keyed by bid, each value describing
                    // that book's latest update.
                    JSONObject jo =  getJsonObject(obj, false);
                    
                    if(jo!=null)
                    {
                        // Only books already in the local database are checked; bids in the reply
                        // that are not stored locally are ignored.
                        ArrayList<Book> array = DataCenterHelper.getAllBook(getContext());
                        
                        ContentValues values = new ContentValues();
                        
                        if(array != null && array.size() > 0)
                        {
                            for (int i = 0; i < array.size(); i++) {
                                Book ba = array.get(i);
                                // The shared `ContentValues` is cleared for each book so that
                                // `is_update` set for one book does not carry over to the next.
                                values.clear();
                                
                                if(jo.has(array.get(i).getBid()))
                                {
                                    try{
                                        bookUpdate = FastJsonHelper.getObject(jo.getString(ba.getBid()), BookUpdate.class);
                                        if(bookUpdate!=null && bookUpdate.getDateline()!=null)
                                        {
                                            
                                            // pubtime and dateline are compared as integers.
                                            // Example: local pubtime "1000" and server dateline
                                            // "1200" gives 1000 < 1200, so the row gets
                                            // `is_update` = 1 and pubtime "1200". An equal or
                                            // older dateline changes nothing.
                                            if(ba.getPubtime()!=null && Integer.valueOf(ba.getPubtime())<Integer.valueOf(bookUpdate.getDateline()))
                                            {    
                                                values.put("is_update", 1);
                                                values.put("pubtime", bookUpdate.getDateline());
                                                getContext().getContentResolver().update(DataCenter.Book.CONTENT_URI, values, "id = " + ba.getBid(), null);
                                            }else if(ba.getPubtime() == null ){
                                                
                                                // A book with no stored pubtime only gets its
                                                // pubtime filled in; `is_update` is not set, so the
                                                // first sync does not flag it as updated.
                                                values.put("pubtime", bookUpdate.getDateline());
                                                getContext().getContentResolver().update(DataCenter.Book.CONTENT_URI, values, "id = " + ba.getBid(), null);
                                            }
                                        }
                                    
                                    }catch (JSONException e) {
                                        // A malformed entry for one bid is logged and skipped; the
                                        // remaining books are still checked.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            
                        }
                    }
                    return bookUpdate;
                }
                else
                {
                    bookUpdate.setErr_code(response.getErr_code());
                    return bookUpdate;
                }
            }
        }
        bookUpdate.setErr_code(-1);
        return bookUpdate;
    }
    
    /**
     * 使用用户名和密码登录
     * @param username
     * @param password
     * @return
     */
    protected static User user_Login(String username, String password)
    {
        User user = new User();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("username", username);
        
        // Password encoding depends on `AppConfig.TAG`. For 16711681 and 16711683 the password is
        // sent unchanged; for 16711682 and any other value, the `MD5util` digest is sent instead.
        if(AppConfig.TAG == 16711681){
            api.addParam("password", password);
        }else if(AppConfig.TAG == 16711682){
            api.addParam("password", MD5util.getMD5(password));
        }else if(AppConfig.TAG == 16711683){
            api.addParam("password", password);
        }else{
            api.addParam("password", MD5util.getMD5(password));
        }
        
        
        String result = api.run("user.login",true);
        
        User u = nomalBean(user, result,User.class);
        
        if(!u.isErr()){
            
            // After a successful login the uid is saved first, then the user row is added. Later
            // calls that look up the user by uid depend on both.
            GeneralUtil.saveUid(getContext(), String.valueOf(u.getUid()));
            DataCenterHelper.addUser(getContext(), u);
        }
        
        return u;
    }
    
    /**
     * 使用 username  和device_id  绑定用户  第一次使用
     * @param outsiteUid
     * @param outsite
     * @param username
     * @param mobile
     * @param email
     * @param invite_uid
     * @return
     */
    protected static User user_Quick_Login(String outsiteUid,String outsite,String username,String mobile,String email,String invite_uid)
    {
        User user = new User();
        Xapi api = new Xapi();
        api.setContext(getContext());

        if(AppConfig.TAG == 16711682)
        {
            // `outsite_uid` falls back to the device id when null. It is sent with its original
            // case only for TAG 16711682 and lower-cased for every other TAG.
            api.addParam("outsite_uid",outsiteUid == null ? Xs8_Application.getDeviceId_2():outsiteUid);
        }else{
            api.addParam("outsite_uid",outsiteUid == null ? Xs8_Application.getDeviceId_2().toLowerCase():outsiteUid.toLowerCase());
        }
        // Null optional fields are sent as empty strings, so every key is present in the request.
        api.addParam("outsite",outsite == null ? "":outsite);
        api.addParam("username",username == null ? "":username);
        
        api.addParam("mobile",mobile == null ? "":mobile);
        api.addParam("email",email == null ? "":email);
        
        // The invite uid comes from `CommentConfig.INVATE_UID` and is sent as an empty string when
        // that is null.
        api.addParam("invite_uid",CommentConfig.INVATE_UID == null ? "":CommentConfig.INVATE_UID);
        
        String result = api.run("user.quick_signup",true);
        
        User u = nomalBean(user, result,User.class);
        
        if(!u.isErr()){
            GeneralUtil.saveUid(getContext(), String.valueOf(u.getUid()));
            DataCenterHelper.addUser(getContext(), u);
            
            // `"alipay".equals(outsite)` is null-safe, so a null outsite simply skips recording
            // the Alipay login.
            if("alipay".equals(outsite)){
                GlobeSet.getInstance(getContext()).logingAlipay(outsiteUid);
            }
        }
        
        return u;
    }
    
    /**
     * 使用 username  和device_id  绑定用户
     * @param uid
     * @param username
     * @param password
     * @param outsiteUid
     * @param outsite
     * @param mobile
     * @param email
     * @return
     */
    protected static User user_bind_user(String uid,String username,String password,String outsiteUid,String outsite,String mobile,String email)
    {
        User user = new User();
        Xapi api = new Xapi();
        api.setContext(getContext());
        
        api.addParam("uid",uid == null ? "":uid);
        
        api.addParam("username",username == null ? "":username);

        // Same TAG-based password rule as `user_Login`; a null password is sent as an empty string
        // in every branch, without hashing.
        if(AppConfig.TAG == 16711681)
        {
            api.addParam("password",password == null ? "":password);
        }else if(AppConfig.TAG == 16711682){
            api.addParam("password",password == null ? "":MD5util.getMD5(password));
        }else if(AppConfig.TAG == 16711683){
            api.addParam("password",password == null ? "":password);
        }else{
            api.addParam("password",password == null ? "":MD5util.getMD5(password));
        }
        
        // `outsite_uid` and outsite are sent as given, with no null-to-empty replacement and no
        // lower-casing, unlike `user_Quick_Login`.
        api.addParam("outsite_uid",outsiteUid);
        api.addParam("outsite",outsite);
        api.addParam("mobile",mobile == null ? "":mobile);
        api.addParam("email",email == null ? "":email);
        
        String result = api.run("user.bind_user",true);
        
        User u = nomalBean(user, result,User.class);
        
        if(!u.isErr()){
            GeneralUtil.saveUid(getContext(), String.valueOf(u.getUid()));
            DataCenterHelper.addUser(getContext(), u);
            
            // On success the outsite uid is recorded as the Alipay login when the outsite is
            // "alipay"; the uid and user row are stored first.
            if(outsite.equals("alipay")){
                GlobeSet.getInstance(getContext()).logingAlipay(outsiteUid);
            }
        }
        
        return u;
    }
    
    
    /**
     * 使用用户名和密码注册
     * @param username
     * @param password
     * @return
     */
    protected static BeanParent user_Signup(String username, String password)
    {
        Xapi api = new Xapi();
        api.setContext(getContext());
        // The password goes out as given, without the TAG-based MD5 step used by `user_Login`.
        api.addParam("username", username);
        api.addParam("password", password);
        String result = api.run("user.signup",true);
        // Only success or error is needed here, so the reply is parsed into a plain `BeanParent`
        // by `nomealBeanDispatch`.
        return nomealBeanDispatch(result);
        
    }
    
    /**
     * 登录外站
     * @param outsiteUid
     * @param outsite
     * @return
     */
    protected static User user_outsite_login( String outsiteUid, String outsite)
    {
        User user = new User();
        Xapi api = new Xapi();
        api.setContext(getContext());
        // Uses the same casing rule as `user_Quick_Login`: the uid keeps its case for TAG 16711682
        // and is lower-cased otherwise.
        if(AppConfig.TAG == 16711682)
        {
            api.addParam("outsite_uid", outsiteUid);
        }else{
            api.addParam("outsite_uid", outsiteUid.toLowerCase());
        }
        api.addParam("outsite", outsite);
        String result = api.run("user.outsite_login",true);
    
        User u = nomalBean(user, result,User.class);
        if(!u.isErr()){
            // Order on success: save the uid, record the Alipay login when outsite is "alipay",
            // then add the user row.
            GeneralUtil.saveUid(getContext(), String.valueOf(u.getUid()));
            if(outsite.equals("alipay")){
                GlobeSet.getInstance(getContext()).logingAlipay(outsiteUid);
            }
            DataCenterHelper.addUser(getContext(), u);
        }
       
        return u;
    }
    
    
    /**
     * 修改密码
     * @param uid
     * @param oldPassword
     * @param password
     * @return
     */
    protected static BeanParent user_ChangePass(String uid, String oldPassword,String password)
    {
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        // Both the old and the new password are sent as given; this method applies no hashing.
        api.addParam("oldpassword", oldPassword);
        api.addParam("password", password);
        String result = api.run("user.change_pass",true);
        return nomealBeanDispatch(result);
    }
    
    /**
     * 上传头像
     * @param uid
     * @param avatar 图片的base64后的内容
     * @return
     */
    protected static BeanParent user_UploadAvatar(String uid, String avatar)
    {
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        // avatar must already be the Base64 text of the image; it is sent as a plain parameter.
        api.addParam("avatar", avatar);
        String result = api.run("user.upload_avatar",true);
        return nomealBeanDispatch(result);
    }
    
    
    /**
     * 添加点券
     * @param deviceId 设备id
     * @return
     */
    protected static UserPunch user_Punch(String deviceId)
    {
        UserPunch user = new UserPunch();
        Xapi api = new Xapi();
        api.setContext(getContext());
        // Coupons are requested per device id, not per uid.
        api.addParam("device_id", deviceId);
        String result = api.run("user.punch",true);
        return nomalBean(user, result,UserPunch.class);
    }
    
    /**
     * 绑定手机
     * @param uid
     * @param mobile
     * @return
     */
    protected static BeanParent user_BindMobile(String uid, String mobile)
    {
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        api.addParam("mobile", mobile);
        String result = api.run("user.bind_mobile",true);
        return nomealBeanDispatch(result);
    }
    
    /**
     * 获取用户信息
     * @param uid
     * @return
     */
    protected static User user_Coin(String uid)
    {
        User user = new User();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        String result = api.run("user.coin",true);
        User u = nomalBean(user, result,User.class);
        
        // A successful reply overwrites the stored user row for this uid, so balances shown
        // elsewhere reflect the server's latest values.
        if(!u.isErr()){
            DataCenterHelper.updateUser(getContext(), uid, u);
        }
        return u;
    }
    
    /**
     * 用户反馈
     * @param uid
     * @param content
     * @param contact
     * @return
     */
    protected static Feedback user_Feedback(String uid, String content, String contact)
    {
        Feedback feedback = new Feedback();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        // The app version is prefixed to the message. Example: version "2.1" and content "hi" give
        // "version:2.1;content:hi".
        api.addParam("content", "version:"+AppConfig.getSysVersion()+";content:"+ content);
        api.addParam("contact", contact);
        String result = api.run("user.feedback",true);
        return nomalBean(feedback, result,Feedback.class);
    }
    
    /**
     * 获取手机号码
     * @param uid
     * @return
     */
    protected static BeanParent user_getMobile(String uid)
    {
        UserMobile um = new UserMobile();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        String result = api.run("user.get_mobile",true);
        // Returns a `UserMobile` through the `BeanParent` type, so callers must cast to read the
        // number.
        return nomalBean(um, result,UserMobile.class);
    }
    
    /**
     * 获取支付宝用户信息并保存token
     * @param code
     * @return
     */
    protected static AliPayBean.UserInfo user_get_alipay_info(String code)
    {
        AliPayBean.UserInfo info = new AliPayBean.UserInfo();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("code", code);
        String result = api.run("user.get_alipay_user_info",true);
        AliPayBean.UserInfo b = nomalBean(info, result, AliPayBean.UserInfo.class);
        
        // Only a successful reply stores the access token, its expiry and the refresh token in
        // `GlobeSet`.
        if(!b.isErr())
        {
            GlobeSet gs = GlobeSet.getInstance(getContext());
            gs.writeAlipayToken(b.getAccess_token(), b.getAccess_token_expires(), b.getRefresh_token());
        }
        return b;
    }
    
    
    
    /**
     * 上传评论
     * @param uid
     * @param bid
     * @param content
     * @return
     */
    protected static Comment user_Comment(String uid, String bid, String content)
    {
        Comment comment = new Comment();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        api.addParam("bid", bid);
        api.addParam("content", content);
        
        // The local user row is read so that its username can be attached to the comment.
        User user = DataCenterHelper.getUserInfo(getContext(), uid);
        
        // The username is added only for TAG 16711681 or 16711683, and only when a local user row
        // exists for this uid.
        if(AppConfig.TAG == 16711681 || AppConfig.TAG == 16711683)
        {
            if(user!=null){
                api.addParam("username", user.getUsername());
            }
        }
        
        String result;
        
        
        if(AppConfig.TAG == 16711681 || AppConfig.TAG == 16711683)
        {
            result = api.run("user.comment",true);
        }
        else
        {
            result = api.run("user.comment",true);
        }
        
        return nomalBean(comment, result,Comment.class);
    }
    
    /**
     * 赠送角色币
     * @param uid
     * @param bid
     * @param cost
     * @return
     */
    protected static Reward user_Reward(String uid, String bid, String cost)
    {
        Reward reward = new Reward();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        api.addParam("bid", bid);
        api.addParam("cost", cost);
        // cost is sent as the caller's string, unchanged; the server decides whether the reward
        // succeeds.
        String result = api.run("user.reward",true);
        return nomalBean(reward, result, Reward.class);
    }
    
  
    
    /**
     * 应用最新版本信息
     * @return
     */
    protected static AppVersion sys_Version()
    {
        AppVersion version = new AppVersion();
        Xapi api = new Xapi();
        api.setContext(getContext());
        // Needs no parameters; the reply is parsed straight into `AppVersion`.
        String result = api.run("sys.version",false);
        return nomalBean(version, result,AppVersion.class);
    }
    
    /**
     * 获取支付宝快捷付款码
     * @return
     */
    protected static Pay_Eft_Bean sys_eft_sms_Order(String uid, String username, String money,String operator)
    {
        Pay_Eft_Bean peb = new Pay_Eft_Bean();
        Xapi api = new Xapi();
        api.addParam("uid", uid);
        api.addParam("username", username);
        api.addParam("money", money);
        // The operator field is sent as the fixed text "DX".
        api.addParam("operator", "DX");
        api.setContext(getContext());
        String result = api.run("sys.eft_sms_pre_order",true);
        return nomalBean(peb, result,Pay_Eft_Bean.class);
    }

    
    /**
     * 获取短信充值订单
     * @param uid
     * @param username
     * @param money
     * @return
     */
    protected static SmsPayBean sys_Sms_Order(String uid, String username, String money)
    {
        SmsPayBean smsbean = new SmsPayBean();
        Xapi api = new Xapi();
        api.addParam("uid", uid);
        api.addParam("username", username);
        api.addParam("money", money);
        api.setContext(getContext());
        String result = api.run("sys.sms_pre_order",true);
        
        // `nomalBean` returns a bean even on failure, so the requested amount is copied onto it in
        // every case.
        SmsPayBean b =  nomalBean(smsbean, result, SmsPayBean.class);
        b.setMoney(money);
        
        return b;
    }
    
    /**
     * 获取支付宝付款码
     * @param uid
     * @param username
     * @param money
     * @param bankcode
     * @return
     */
    protected static AliPayBean.PayOrder sys_Alipy_Order(String uid,String username,String money,String bankcode)
    {
        AliPayBean.PayOrder pay = new  AliPayBean.PayOrder();
        Xapi api = new Xapi();
        api.addParam("uid", uid);
        api.addParam("username", username);
        api.addParam("money", money);
        // A null bank code becomes an empty string so the parameter is always present.
        api.addParam("bankcode", bankcode==null ? "": bankcode);
        api.setContext(getContext());
        String result = api.run("sys.alipay_pre_order",true);
        
        AliPayBean.PayOrder b = nomalBean(pay, result, AliPayBean.PayOrder.class);
        // The requested amount is stored on the order bean whether or not the call succeeded.
        b.setManey(money);
        return b;
    }
    
    /**
     * 获取安卓支付宝快捷付款码
     * @param uid
     * @param username
     * @param money
     * @param accessToken
     * @param refreshToken
     * @param bankcode
     * @return
     */
    protected static AliPayBean.PayOrder sys_Alipy_Order(String uid,String username,String money, String accessToken, String refreshToken, String bankcode)
    {
        AliPayBean.PayOrder pay = new  AliPayBean.PayOrder();
        Xapi api = new Xapi();
        api.addParam("uid", uid);
        api.addParam("username", username);
        api.addParam("money", money);
        
        // Null tokens are sent as empty strings, so a first payment can go through without stored
        // Alipay credentials.
        api.addParam("access_token", accessToken==null ? "" : accessToken);
        api.addParam("refresh_token", refreshToken==null ? "" : refreshToken);
        api.addParam("bankcode", bankcode==null ? "": bankcode);
        
        api.setContext(getContext());
        
        String result = api.run("sys.alipay_pre_order2",true);
        AliPayBean.PayOrder b = nomalBean(pay, result, AliPayBean.PayOrder.class);
        b.setManey(money);
        
        if(!b.isErr())
        {
            // Stored tokens are replaced only when the reply carries all three values, so a
            // partial reply cannot overwrite a working token set.
            if(b.getAccess_token()!=null && b.getRefresh_token()!=null && b.getAccess_token_expires()!=null)
            {
                GlobeSet gs = GlobeSet.getInstance(getContext());
                gs.writeAlipayToken(b.getAccess_token(), b.getAccess_token_expires(), b.getRefresh_token());
            }
        }
        return b;
    }
    

    /**
     * Requests a Tenpay pre-order. A null bank code is sent as empty, and the requested amount is
     * copied onto the returned bean whatever the outcome.
     */
    protected static QQBean.TenPay sys_Tenpay_Order(String uid,String username,String money,String banlCode)
    {
        QQBean.TenPay tp = new QQBean.TenPay();
        Xapi api = new Xapi();
        
        api.addParam("uid", uid);
        api.addParam("username", username);
        api.addParam("money", money);
        api.addParam("bankcode", banlCode==null ? "": banlCode);
        api.setContext(getContext());
        
        String result = api.run("sys.tenpay_pre_order",true);
        
        QQBean.TenPay b = nomalBean(tp, result, QQBean.TenPay.class);
        b.setMoney(money);
        return b;
    }

    
    
    
    
    /**
     * 获取短信支付的充值信息
     *
     */
    protected static BeanParent sys_price()
    {
        // A plain `BeanParent` serves as the status carrier; the price data itself goes to a file,
        // not into the bean.
        BeanParent bp = new BeanParent();
        
        Xapi api = new Xapi();
        
        // No context is set on this request before it runs.
        String result = api.run("sys.sms_price",false);
        
        if(result!=null){
            Response response = FastJsonHelper.getObject(result, Response.class);
              if(response!=null){
                  if(response.getErr_code()==0){
                      try {
                          // The raw response body is written to the SMS price path. A write
                          // failure is caught and ignored, so success is still reported.
                          FileUtils.write(PathUtils.getSmsPirceDir(), PathUtils.getSmsPircePath(), response.getResponse().getBytes());
                        } catch (IOException e12) {
                        }
                      // The bean's default error state is returned as the success result; no code
                      // is set on this path.
                      return bp;
                  }else{
                      bp.setErr_code(response.getErr_code());
                      bp.setErr_msg(response.getErr_msg());
                      return bp;
                  }
              }
          }
        bp.setErr_code(-1);
        return bp;
    }

    
    /**
     * 获取pop广告
     *
     */
    protected static SystemPop sys_Pop()
    {
       SystemPop sysPop = new SystemPop();
       Xapi api = new Xapi();
       api.setContext(getContext());
       String result = api.run("sys.pop",false);
       // The parsed pop-up bean is returned to the caller and, on success, also cached to a file.
       SystemPop pop = nomalBean(sysPop, result, SystemPop.class);
       if(!pop.isErr()){
           try {
               // The bean is serialized back to JSON for the pop file. Any exception during
               // serialization or writing is ignored, and the in-memory result is still returned.
               String saveJson = FastJsonHelper.createJsonString(pop);
               FileUtils.write(AppConfig.getPopDir(),AppConfig.getPopFile(), saveJson.getBytes());
            } catch (Exception e1) {}
       }
       return pop;
    }


    
    /**
     * 批量删除书架(支持传多个bid)
     *
     */
    protected static DelFavorite user_Favorite_Batchdel(String uid, String bids)
    {
        DelFavorite df = new DelFavorite();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        api.addParam("bids", bids);
        // `batch_del` takes several bids in one call; the reply is parsed directly into
        // `DelFavorite`.
        String result = api.run("user.favorite.batch_del",true);
        
        return nomalBean(df, result, DelFavorite.class);
    }

    
    /**
     * 删除书架(支持删除多个bid)
     *
     */
    protected static DelFavorite user_Favorite_Del(String uid, String bids)
    {
        DelFavorite df = new DelFavorite();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        
        String result;
        
        // TAG 16711681 and 16711683 use the `user.favorite.del` endpoint; every other TAG uses
        // `user.favorite.batch_del`. Both send the same uid and bids.
        if(AppConfig.TAG == 16711681 || AppConfig.TAG == 16711683)
        {
            api.addParam("bids", bids);
            result = api.run("user.favorite.del",true);
            
        }
        else
        {
            api.addParam("bids", bids);
            result = api.run("user.favorite.batch_del",true);
        }
        
        // Only the status matters here: 0 on server success, the server's code and message
        // otherwise, and -1 when the reply is null or unparsable.
        if(result!=null){
            
            Response response = FastJsonHelper.getObject(result, Response.class);
            
            if(response!=null){
                if(response.getErr_code()==0){
                    df.setErr_code(0);
                }else{
                    df.setErr_code(response.getErr_code());
                    df.setErr_msg(response.getErr_msg());
                }
            }else{
                df.setErr_code(-1);
            }
        }else{
            df.setErr_code(-1);
        }
        
        return df;
    }
    
    /**
     * 添加收藏
     *
     */
    protected static AddFavorite user_Favorite_Add(String uid, String bids)
    {
        AddFavorite af = new AddFavorite();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        // The value passed in as bids is sent under the key "bid".
        api.addParam("bid", bids);
        String result = api.run("user.favorite.add",true);
        return nomalBean(af, result, AddFavorite.class);
    }
    
    /**
     * 获取收藏书架
     * @param uid
     * @return
     */
    protected static BeanParent user_Facorite_Get(String uid)
    {
        BookShelfCase bc = new BookShelfCase();
        Xapi api = new Xapi();
        api.setContext(getContext());
        api.addParam("uid", uid);
        String result = api.run("user.favorite.get",true);
        
        if(result!=null){
            Response response = FastJsonHelper.getObject(result, Response.class);
            if(response!=null){
                if(response.getErr_code()==0){
                    
                    try {
                        // The body is an object keyed by shelf group; each group holds an array of
                        // favourites.
                        JSONObject jo =  getJsonObject(response.getResponse(), false);
                        
                        // A body that does not form an object is reported with the envelope's own
                        // code (0 on this path) plus a "no favourites" message, so callers must
                        // check that message rather than the code alone.
                        if(jo==null){
                            bc.setErr_code(response.getErr_code());
                            bc.setErr_msg("没有收藏小说");
                            return bc;
                        }
                        // Each group present in the reply is stored locally by `saveUserfavorite`
                        // under its key and uid, and the returned list goes to that group's slot.
                        // Example: a reply holding only "1" and "998" fills lists 1 and 998 and
                        // leaves the others unset.
                        if(jo.has("1")){
                            ArrayList<FavoriteBooks> arrayList = saveUserfavorite(jo.getJSONArray("1"),uid, "1");
                            bc.setAppList1(arrayList);
                        }
                        if(jo.has("2")){
                            ArrayList<FavoriteBooks> arrayList = saveUserfavorite(jo.getJSONArray("2"),uid, "2");
                            bc.setAppList2(arrayList);
                        }
                        if(jo.has("3")){
                            ArrayList<FavoriteBooks> arrayList = saveUserfavorite(jo.getJSONArray("3"),uid, "3");
                            bc.setAppList3(arrayList);
                        }

                        
                        // The network shelf group's key comes from
                        // `AppConfig.getBookShelfNetworkIndex()` instead of a fixed string, and
                        // its list goes to slot 7.
                        if(jo.has(AppConfig.getBookShelfNetworkIndex())){
                            ArrayList<FavoriteBooks> arrayList = saveUserfavorite(jo.getJSONArray(AppConfig.getBookShelfNetworkIndex()),uid, AppConfig.getBookShelfNetworkIndex());
                            bc.setAppList7(arrayList);
                          }
                        
                        
                        if(jo.has("998"))
                        {
                            ArrayList<FavoriteBooks> arrayList = saveUserfavorite(jo.getJSONArray("998"),uid, "998");
                            bc.setAppList998(arrayList);
                        }
                        // Success returns the filled case; missing groups leave their lists as the
                        // `BookShelfCase` defaults.
                        return bc;
                        
                        
                    } catch (JSONException e) {
                        // A group that is not a JSON array aborts the whole call with -1. Groups
                        // saved before the failure keep their stored data.
                        bc.setErr_code(-1);
                        e.printStackTrace();
                        return bc;
                    }
                    
                }
                else
                {
                    bc.setErr_code(response.getErr_code());
                    return bc;
                }
            }
        }
        bc.setErr_code(-1);
        return bc;
    }
}
