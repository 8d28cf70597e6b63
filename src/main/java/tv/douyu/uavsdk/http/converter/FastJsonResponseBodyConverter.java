/*
 * Retrofit response converter that reads the whole body as a string, checks its return code and
 * hands the raw JSON text back as the result. The code field name comes from the constructor.
 * Inside the inner try, a nonzero code raises ServerException carrying the "data" field, and any
 * parse failure becomes TransformException.
 */
package tv.douyu.uavsdk.http.converter;

import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

import tv.douyu.uavsdk.http.exceptions.ServerException;
import tv.douyu.uavsdk.http.exceptions.TransformException;

final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final static Feature[] EMPTY_SERIALIZER_FEATURES = new Feature[0];
    private int featureValues;
    private Feature[] features;
    private Type mType;
    private ParserConfig config;
    private String codeKey;

    FastJsonResponseBodyConverter(Type type, ParserConfig config, int featureValues, String codeKey, Feature... features) {
        this.mType = type;
        this.config = config;
        this.featureValues = featureValues;
        this.features = features;
        this.codeKey = codeKey;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        if (value == null) return null;
        String json = value.string();
        // 检查返回码，出错时仍返回原始JSON字符串
        try {
            try {
                JSONObject object = new JSONObject(json);
                int code = object.getInt(codeKey);
                if (code != 0) {
                    String message = object.getString("data");
                    throw new ServerException(code, message);
                }
            } catch (Throwable e) {
                // Lets ServerException through unchanged so only parsing problems, such as a
                // missing code key or invalid JSON, are rewrapped.
                if (e instanceof ServerException) throw (ServerException) e;
                throw new TransformException(e.getMessage(), e.getCause());
            }
        } catch (Throwable e) {
            value.close();
            // The cast is unchecked, so the caller receives a String whatever T is.
            return (T) json;
        }
        value.close();
        return (T) json;
    }
}
