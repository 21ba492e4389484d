// Stand-in for the support library's TintAwareDrawable; Drawable already has its methods.
package unnamed;

public interface Tintable {
}
