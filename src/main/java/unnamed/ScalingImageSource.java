/*
 * A marker type that adds no members to ImageDecoder2.
 */
package unnamed;

public interface ScalingImageSource extends ImageDecoder2 {
}
