package com.selnerio.structures;

/**
 * @class CommentInfo
 *
 * Class for Comment information
 */
public class CommentInfo {

    /**
     * Defaults are zero and empty strings, so an unfilled comment holds no nulls.
     */
    public int nIdx = 0;
    public int nMessageIdx = 0;
    public int nUserIdx = 0;
    public String strComment = "";
    public String strRegDate = "";

}
