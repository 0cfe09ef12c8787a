/*
 * Each video start adds a new Video to response.videoList and makes it current, and a
 * progressstate that ends after that sets the current video's state.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Video;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;

import org.xml.sax.Attributes;

/** Reads webrelay/getvideoconvertprogress: one video{progressstate} per conversion. */
public class VideoConvertProgress extends ResponseHandler<VideoConvertProgressResponse> {
    private Video video;

    public VideoConvertProgress() {
        super(new VideoConvertProgressResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        if (name.equals("video")) response.videoList.add(video = new Video());
    }

    @Override
    protected void end(String name, String text) {
        // The only check is that some video has started. So a progressstate before the first video
        // is dropped, and one after a video closes still lands on that last video.
        if (video != null && name.equals("progressstate")) video.progressstate = text;
    }
}
