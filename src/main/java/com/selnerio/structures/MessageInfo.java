/*
 * Holds one message's title, body, author, password, position, permissions, distance data, like
 * and comment counts and its CommentInfo entries, all as public fields with defaults.
 */
package com.selnerio.structures;

import com.selnerio.global.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * @class MessageInfo
 *
 * Class for Message information
 */
public class MessageInfo {

    public int nIdx = 0;
    public int nUserIdx = 0;
    public String strMessageTitle = "";
    public String strMessageBody = "";
    /**
     * DEFAULT_DOUBLE is outside any valid latitude or longitude, marking an unset position.
     */
    public double nMessageLatitude = Global.DEFAULT_DOUBLE;
    public double nMessageLongitude = Global.DEFAULT_DOUBLE;
    public String strAuthorName = "";
    public String strMessagePassword = "";
    public boolean bSystemMessage = false;
    public boolean bAllowComment = true;
    public String strRegDate = "";
    /**
     * Starts at Double.MAX_VALUE, which compares greater than any finite distance until a real one
     * is assigned.
     */
    public double nDistance = Double.MAX_VALUE;
    public String strDistance = "";
    public boolean bIsInRange = false;
    public int nLikeCnt = 0;
    public int nCommentCnt = 0;
    public boolean bExistMyLike = false;
    /**
     * Starts as an empty ArrayList, so a new instance has a list to add to rather than null.
     */
    public List<CommentInfo> commentList = new ArrayList<>();

}
