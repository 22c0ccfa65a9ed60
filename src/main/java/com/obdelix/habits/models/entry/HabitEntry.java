/*
 * Serializable habit model read and written by Gson, with snake_case JSON keys mapped through
 * @SerializedName. Its photo string holds the JSON text of a list of PhotoLib image and motto
 * pairs, and photoLib caches that list in parsed form. getPhotoLib parses photo on first use,
 * setPhotoLib writes both forms, and synchronousVal re-serializes the cached list back into photo
 * after in-place edits. The two forms are kept in step only by these three methods; setPhoto on
 * its own does not clear the cache, so a later getPhotoLib still returns the old list.
 */
package com.obdelix.habits.models.entry;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class HabitEntry implements Serializable {
    private String id;
    @SerializedName("remind_time")
    private String remindTime;
    @SerializedName("step_time")
    private String stepTime;
    @SerializedName("step_name")
    private String stepName;
    /**
     * Boxed and may be null when absent from the data.
     */
    private Integer continues;
    private String photo;
    private String name;
    private String unread;
    private Integer type;
    private String action;
    private String check;
    @SerializedName("member_count")
    private String memberCount;
    @SerializedName("is_my_habit")
    private Integer isMyHabit;
    private Integer similar;
    private String creator;
    private Integer asc;
    private Integer period;
    @SerializedName("update_time")
    private Long updateTime;
    private String img;
    @SerializedName("last_action_time")
    private Long lastActionTime;
    /**
     * Parsed form of photo; it also maps the photo_lib key directly, so data carrying both keys
     * fills both fields.
     */
    @SerializedName("photo_lib")
    private List<PhotoLib> photoLib;

    public HabitEntry() {
    }

    public HabitEntry(String id) {
        this.id = id;
    }

    /**
     * Does not take img or photoLib; both stay null, and photoLib is then filled lazily from
     * photo.
     */
    public HabitEntry(String id, String remindTime, String stepTime, String stepName, Integer continues, String photo, String name, String unread, Integer type, String action, String check, String memberCount, Integer isMyHabit, Integer similar, String creator, Integer asc, Integer period, Long updateTime, Long lastActionTime) {
        this.id = id;
        this.remindTime = remindTime;
        this.stepTime = stepTime;
        this.stepName = stepName;
        this.continues = continues;
        this.photo = photo;
        this.name = name;
        this.unread = unread;
        this.type = type;
        this.action = action;
        this.check = check;
        this.memberCount = memberCount;
        this.isMyHabit = isMyHabit;
        this.similar = similar;
        this.creator = creator;
        this.asc = asc;
        this.period = period;
        this.updateTime = updateTime;
        this.lastActionTime = lastActionTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getStepTime() {
        return stepTime;
    }

    public void setStepTime(String stepTime) {
        this.stepTime = stepTime;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public Integer getContinues() {
        return continues;
    }

    public void setContinues(Integer continues) {
        this.continues = continues;
    }

    /**
     * Returns the raw JSON text, not the parsed list.
     */
    public String getPhoto() {

        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public Integer getIsMyHabit() {
        return isMyHabit;
    }

    public void setIsMyHabit(Integer isMyHabit) {
        this.isMyHabit = isMyHabit;
    }

    public Integer getSimilar() {
        return similar;
    }

    public void setSimilar(Integer similar) {
        this.similar = similar;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Integer getAsc() {
        return asc;
    }

    public void setAsc(Integer asc) {
        this.asc = asc;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Long getLastActionTime() {
        return lastActionTime;
    }

    public void setLastActionTime(Long lastActionTime) {
        this.lastActionTime = lastActionTime;
    }

    /**
     * Parses only when the cache is empty and photo is present. After setPhotoLib(null), photo
     * holds the text "null", which Gson parses back to null, so the cache stays empty and is
     * re-parsed on every call.
     */
    public List<PhotoLib> getPhotoLib() {
        if (photoLib == null && photo != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures List<PhotoLib> as a full generic type; a
            // plain List.class would lose the element type to erasure and yield untyped elements.
            List<PhotoLib> list = gson.fromJson(photo, new TypeToken<List<PhotoLib>>() {
            }.getType());
            // Stores the parsed list so later calls return the same instance.
            return this.photoLib = list;
        }
        return photoLib;
    }

    /**
     * Writes the list and its JSON text together so the two forms agree afterwards.
     */
    public void setPhotoLib(List<PhotoLib> photoLib) {
        this.photoLib = photoLib;
        Gson gson = new Gson();
        setPhoto(gson.toJson(photoLib));
    }

    /**
     * Call after editing the list returned by getPhotoLib, such as adding or removing items;
     * otherwise photo keeps the old JSON and anything serializing photo sends stale data.
     */
    public void synchronousVal() {
        Gson gson = new Gson();
        setPhoto(gson.toJson(photoLib));
    }

    /**
     * Non-static inner class, so each instance needs an enclosing HabitEntry; newPhotoLib supplies
     * it.
     */
    public class PhotoLib implements Serializable {
        private String image;
        private String motto;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getMotto() {
            return motto;
        }

        public void setMotto(String motto) {
            this.motto = motto;
        }
    }

    /**
     * Binds the new item to this habit as its outer instance and leaves motto null; it does not
     * add the item to photoLib.
     */
    public PhotoLib newPhotoLib(String image) {
        PhotoLib lib = new PhotoLib();
        lib.setImage(image);
        return lib;
    }


}
