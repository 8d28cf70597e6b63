// Stands in for a missing class of the Douyu open-API SDK (tv.douyu.uavsdk), whose other files are in the tree.
// Kind: working replacement: a Retrofit Converter.Factory made of the tree's fastjson converters.
// Answers of every type go through FastJsonResponseBodyConverter, with the answer's code key taken
// from the method's @Code annotation ("code" by default). With withRequestBody, @Body values go
// out as JSON through FastJsonRequestBodyConverter (the open host); without it the factory offers
// no body converter (the auth host sends forms only).
package tv.douyu.uavsdk.http.converter;

import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import tv.douyu.uavsdk.http.annotations.Code;

public final class FastJsonConverterFactory extends Converter.Factory {

    private static final String DEFAULT_CODE_KEY = "code";

    private final boolean withRequestBody;
    private final ParserConfig parserConfig = ParserConfig.getGlobalInstance();
    private final SerializeConfig serializeConfig = SerializeConfig.getGlobalInstance();

    private FastJsonConverterFactory(boolean withRequestBody) {
        this.withRequestBody = withRequestBody;
    }

    public static FastJsonConverterFactory create(boolean withRequestBody) {
        return new FastJsonConverterFactory(withRequestBody);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        String codeKey = DEFAULT_CODE_KEY;
        for (Annotation annotation : annotations) {
            if (annotation instanceof Code) {
                codeKey = ((Code) annotation).value();
            }
        }
        return new FastJsonResponseBodyConverter<>(type, parserConfig, com.alibaba.fastjson.JSON.DEFAULT_PARSER_FEATURE,
                codeKey, new Feature[0]);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!withRequestBody) {
            return null;
        }
        return new FastJsonRequestBodyConverter<>(serializeConfig, new SerializerFeature[0]);
    }
}
