/*
 * Keeps the SDK's current user and a most-recent-first list of SDK-type users, and stores both as
 * Gson JSON in shared preferences. getInstance creates the single instance with an empty list.
 * init must run next: it supplies the Context that every save uses, loads any stored list and
 * current user, and decides from the install preferences whether this is a first launch. Setting
 * the current user moves SDK-type users to the front of the list and writes everything back
 * through saveAll, which also stamps the sdk_version key.
 */
package com.evvevia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvevia.sdk.bean.User;

import java.util.ArrayList;

public class UserManager {

    /**
     * Created lazily on the first getInstance call and never replaced.
     */
    private static UserManager instance;

    /**
     * Set by init. Every save path passes it to PreferencesUtils, so init must have run first.
     */
    private Context context;

    private User currentUser;

    /**
     * Set by checkFirstLaunch from whether the install preferences hold an sdk_version value, and
     * cleared by markVersionSaved.
     */
    private boolean isFirstLaunch;

    // 所有用户的list
    private ArrayList<User> userList;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
            instance.userList = new ArrayList<>();
        }
        return instance;
    }

    /**
     * Missing or empty stored strings leave the current values as they are, so a fresh install
     * keeps the empty list and a null current user.
     */
    public void init(Context ctx) {
        context = ctx;

        String userListJson = PreferencesUtils.getString(context, "user_data_userlist", "");
        if (!StringUtils.isEmpty(userListJson))
            loadUserList(userListJson);

        String curUserJson = PreferencesUtils
                .getString(context, "user_data_cur_user", "");
        if (!StringUtils.isEmpty(curUserJson))
            loadCurrentUser(curUserJson);

        // 检查是否首次启动 SDK
        checkFirstLaunch(ctx);

    }

    /**
     * A null user clears currentUser and writes its JSON form, leaving the list alone. When an
     * SDK-type user replaces an existing current user, the new object takes the old login flag.
     * Other user types keep their own flag and never enter the list.
     */
    public void setCurrentUser(User curUser) {
        if (curUser == null) {
            currentUser = null;
            SharedPreferences.Editor prefEditor = PreferencesUtils.getEditor(context);
            prefEditor.putString("user_data_cur_user", currentUserToJson());
            prefEditor.putString("sdk_version", "1.2.1");
            prefEditor.commit();
        } else {
            if (currentUser != null && curUser.getUser_type() == User.USER_TYPE_SDK)
                curUser.setLogin(currentUser.isLogin());
            // 设置全局 curuser
            this.currentUser = curUser;
            // 将用户排到用户列表头部
            moveUserToFront(this.currentUser);
            // 保存
            saveAll();
        }
    }

    /**
     * With loggedIn false this is just setCurrentUser. With true, an SDK-type user is forced to
     * logged in, then moved to the front and saved. Other types go through setCurrentUser, so
     * their flag is not set here.
     */
    public void setCurrentUserAndLogin(User curUser, boolean loggedIn) {
        if (!loggedIn) {
            setCurrentUser(curUser);
        } else {
            if (curUser == null) {
                currentUser = null;
                SharedPreferences.Editor prefEditor = PreferencesUtils.getEditor(context);
                prefEditor.putString("user_data_cur_user", currentUserToJson());
                prefEditor.putString("sdk_version", "1.2.1");
                prefEditor.commit();
            } else {
                if (curUser.getUser_type() != User.USER_TYPE_SDK) {
                    setCurrentUser(curUser);
                } else {
                    curUser.setLogin(true);
                    // 设置全局 curuser
                    this.currentUser = curUser;
                    // 将用户排到用户列表头部
                    moveUserToFront(this.currentUser);
                    // 保存
                    saveAll();
                }
            }
        }
    }

    /**
     * The current user is written only when present. After it has been cleared, the stored value
     * stays whatever the clearing write left. A list size is never negative, so the list JSON is
     * written on every call, with an empty list written as [].
     */
    public void saveAll() {
        SharedPreferences.Editor prefEditor = PreferencesUtils.getEditor(context);
        if (currentUser != null) {
            prefEditor.putString("user_data_cur_user", currentUserToJson());
        }
        if (userList.size() >= 0) {
            prefEditor.putString("user_data_userlist", userListToJson());
        }
        prefEditor.putString("sdk_version", "1.2.1");
        prefEditor.commit();
    }

    /**
     * Writes sdk_version through the install editor, the store that checkFirstLaunch reads, then
     * clears the first-launch flag for this process.
     */
    public void markVersionSaved(Context ctx) {
        SharedPreferences.Editor prefEditor = PreferencesUtils
                .getInstallEditor(ctx.getApplicationContext());
        prefEditor.putString("sdk_version", "1.2.1");
        prefEditor.commit();
        isFirstLaunch = false;
    }

    /**
     * Removes the first entry with the same user id and inserts the given object at index 0. For
     * example, [A, B, C] with B gives [B, A, C], and a new D gives [D, A, B, C]. Non-SDK users
     * return early and never enter the list.
     */
    public void moveUserToFront(User user) {
        if (user.getUser_type() != User.USER_TYPE_SDK) {
            return;
        }
        for (int i = 0; i < userList.size(); i++) {
            User userLine = userList.get(i);
            if (userLine.getUserid().equals(user.getUserid())) {
                userList.remove(i);
                break;
            }
        }
        userList.add(0, user);
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * A first launch means there is no non-empty sdk_version value in the install preferences,
     * whether the value is null or empty.
     */
    public void checkFirstLaunch(Context ctx) {
        String savedVersion = PreferencesUtils
                .getInstallString(ctx.getApplicationContext(), "sdk_version", null, "");
        if (savedVersion == null || StringUtils.isEmpty(savedVersion)) {
            isFirstLaunch = true;
        } else {
            isFirstLaunch = false;
        }
    }

    /**
     * Needs a non-null current user. Its flag is cleared first because setCurrentUser copies that
     * flag onto an SDK-type user, so it must already be false.
     */
    public void setUserLoggedOut(User user) {
        user.setLogin(false);
        currentUser.setLogin(false);
        setCurrentUser(user);
    }

    /**
     * Returns the live list, so changes callers make are written on the next saveAll.
     */
    public ArrayList<User> getUserList() {
        return userList;
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    /**
     * Replaces the list created in getInstance with the decoded one.
     */
    private void loadUserList(String str) {
        userList = new Gson().fromJson(
                str,
                new TypeToken<ArrayList<User>>() {
                }.getType());
    }

    private void loadCurrentUser(String str) {
        currentUser = new Gson().fromJson(str, new TypeToken<User>() {
        }.getType());
    }

    private String userListToJson() {
        return new Gson().toJson(userList);
    }

    private String currentUserToJson() {
        return new Gson().toJson(currentUser);
    }
}
