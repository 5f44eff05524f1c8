/* Stand-in for the unserved OkHttpFinal (cn.finalteam:okhttpfinal): only the members this project calls. */
package cn.finalteam.okhttpfinal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The form parts of a multipart/form-data request, in the order they are added.
 */
public class RequestParams {
    final HttpCycleContext httpCycleContext;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private final List<MediaType> mediaTypes = new ArrayList<>();

    public RequestParams(HttpCycleContext httpCycleContext) {
        this.httpCycleContext = httpCycleContext;
    }

    public void addFormDataPart(String name, String value) {
        names.add(name);
        values.add(value);
        mediaTypes.add(null);
    }

    /**
     * @param mediaType the file's type, sent as the part's Content-Type
     */
    public void addFormDataPart(String name, File file, MediaType mediaType) {
        names.add(name);
        values.add(file);
        mediaTypes.add(mediaType);
    }

    MultipartBody toMultipartBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            if (value instanceof File) {
                File file = (File) value;
                builder.addFormDataPart(names.get(i), file.getName(), RequestBody.create(mediaTypes.get(i), file));
            } else {
                builder.addFormDataPart(names.get(i), (String) value);
            }
        }
        return builder.build();
    }

    /**
     * The parts as name=value pairs joined by &; a file part shows its path.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = values.get(i);
            sb.append(names.get(i)).append('=').append(value instanceof File ? ((File) value).getPath() : value);
        }
        return sb.toString();
    }
}
