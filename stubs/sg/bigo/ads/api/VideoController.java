// Stand-in for Bigo Ads' VideoController.
package sg.bigo.ads.api;

public class VideoController {
}
