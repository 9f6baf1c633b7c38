package cn.xs8.app.content;

/**
 * Reply bean; the server's fields are not read by the app.
 */
public class AddFavorite extends BeanParent {
}
