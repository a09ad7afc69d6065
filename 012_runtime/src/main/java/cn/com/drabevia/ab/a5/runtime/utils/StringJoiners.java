/*
 * Mutable builder around java.util.StringJoiner. Delimiter, prefix and suffix are set through
 * setters or the chained with methods, then build() creates the joiner that add and toString need.
 * Calling build() again starts a fresh joiner and drops elements already added.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.util.StringJoiner;

/**
 * 字符串拼接
 */
public class StringJoiners {
    /**
     * Passed to StringJoiner in both branches of build(), which throws on a null delimiter.
     */
    private String delimiter;
    private String prefix;
    private String suffix;
    private StringJoiner joiner;

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public StringJoiners withDelimiter(String delimiter){
        this.delimiter = delimiter;
        return this;
    }
    public StringJoiners withPrefix(String prefix){
        this.prefix = prefix;
        return this;
    }
    public StringJoiners withSuffix(String suffix){
        this.suffix = suffix;
        return this;
    }
    public StringJoiners build(){
        // Prefix and suffix are used only as a pair; with prefix "[" and a null suffix, elements a
        // and b give "a,b", not "[a,b".
        if(!CommonUtils.isNull( getPrefix() ) && !CommonUtils.isNull( getSuffix() ) ){
            joiner = new StringJoiner( getDelimiter(),  getPrefix(),  getSuffix());
        }else{
            joiner = new StringJoiner( getDelimiter());
        }
        return this;
    }

    @Override
    public String toString() {
        // Guards against use before build().
        CommonUtils.requireNonNull( joiner,"StringJoiner is null!");
        return joiner.toString();
    }

    /**
     * Returns the inner StringJoiner rather than this, so chained adds go straight to it and still
     * show in toString.
     */
    public StringJoiner add(CharSequence newElement){
        CommonUtils.requireNonNull( this.joiner, "StringJoiner is null!");
        this.joiner.add( newElement );
        return this.joiner;
    }
}
