/*
 * Plain Gson model for one species card received over the network, with no logic beyond getters
 * and setters. Every field carries @Expose, so each is read and written when Gson is built to
 * require that annotation, and @SerializedName maps short or snake-case JSON keys onto the Java
 * names. If a key is missing from the JSON, a long or int field stays 0 and a String or List field
 * stays null.
 */
package ru.calbelia.flowers.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpecCardNet {
    @Expose
    private long id;
    @Expose
    private long genId;
    @Expose
    private long favoriteId;
    @Expose
    private String name;
    /**
     * Filled from the JSON key "sname", not "synonym".
     */
    @Expose
    @SerializedName("sname")
    private String synonym;
    @Expose
    private String latin;
    /**
     * Filled from the JSON key "slatin".
     */
    @Expose
    @SerializedName("slatin")
    private String synonymLatin;
    @Expose
    private String deepLink;
    @Expose
    private int order;
    /**
     * Both timestamps stay the raw strings sent by the server; nothing here parses them.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    private String fileSource;
    @Expose
    private int demo;
    @Expose
    @SerializedName("cards")
    private List<AtlasCardNet> atlasCards;

    /**
     * The JSON array "books" lands in shortCards, so code that wants the books must call
     * getShortCards.
     */
    @Expose
    @SerializedName("books")
    private List<BookNet> shortCards;

    @Expose
    private List<AttrValueNet> attrs;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGenId() {
        return genId;
    }

    public void setGenId(long genId) {
        this.genId = genId;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSynonym() {
        return synonym;
    }

    public void setSynonym(String synonym) {
        this.synonym = synonym;
    }

    public String getLatin() {
        return latin;
    }

    public void setLatin(String latin) {
        this.latin = latin;
    }

    public String getSynonymLatin() {
        return synonymLatin;
    }

    public void setSynonymLatin(String synonymLatin) {
        this.synonymLatin = synonymLatin;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public int getDemo() {
        return demo;
    }

    public void setDemo(int demo) {
        this.demo = demo;
    }

    /**
     * List getters return the stored list itself, so changes a caller makes to it show up in this
     * object.
     */
    public List<AtlasCardNet> getAtlasCards() {
        return atlasCards;
    }

    public void setAtlasCards(List<AtlasCardNet> atlasCards) {
        this.atlasCards = atlasCards;
    }

    public List<BookNet> getShortCards() {
        return shortCards;
    }

    public void setShortCards(List<BookNet> shortCards) {
        this.shortCards = shortCards;
    }

    public List<AttrValueNet> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<AttrValueNet> attrs) {
        this.attrs = attrs;
    }
}
