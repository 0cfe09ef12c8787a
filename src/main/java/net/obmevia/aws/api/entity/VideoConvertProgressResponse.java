/*
 * Reply listing a video's conversions; the list starts empty, and the getter hands out that same
 * list, not a copy.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** The conversions of a video. */
public class VideoConvertProgressResponse extends ApiResponse {
    public final List<Video> videoList = new ArrayList<>();

    public List<Video> getVideoList() { return videoList; }
}
