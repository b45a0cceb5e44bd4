/*
 * Reads a dex file's header and then its string, type, proto and method id tables, turning every
 * method id into a MethodSpec of descriptor strings. Those methods are then folded into a
 * MethodEntity tree of package segments, where each node's size counts the methods whose defining
 * class lies under that package. The tables must be read in this order, because each later table
 * refers to earlier ones by index. The RandomAccessFile is repositioned with seek before each
 * table. Passing an existing root lets several dex files add to one tree.
 */
package iflytek.testTech.propertytool.apkinfo;

import com.aldelio.retrace.Retracer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

/**
 * Parse  <code>.dex</code> file to get method names so that it can be used for calculating
 * method count per namespace.
 *
 */
public class DexProcessor {


    /*
     * 从dex文件的第56个Byte开始读取stringIdsSize
     */
    private static class HeaderItem {
        public int mStringIdsSize;
        public int mStringIdsOff;
        public int mTypeIdsSize;
        public int mTypeIdsOff;
        public int mProtoIdsSize;
        public int mProtoIdsOff;
        public int mMethodIdsSize;
        public int mMethodIdsOff;
    }

    private static class TypeIdItem {
        public int mDescriptorIdx;  // StringId index
        public boolean mInternal;
    }

    private static class ProtoIdItem {
        public int mShortyIdx;      // StringId index for shorty descriptor
        public int mReturnTypeIdx;  // TypeId index for return type
        public int mParametersOff;  // File offset to TypeList for parameter
        /**
         * Type id indices of the parameters, read from the proto's type list; null when the
         * parameter offset is 0, which MethodSpec treats as no arguments.
         */
        public short[] mParamsTypes;
    }

    private static class MethodIdItem {
        public short mClassIdx;     // index into TypeIds list for defining class
        public short mProtoIdx;     // index into ProtoIds list for method prototype
        public int mNameIdx;        // index into StringIds for method name
    }

    public static class MethodSpec {
        public String mClassDesc;   // descriptor of the defining class
        public String mReturnTypeDesc; // descriptor of the return type
        public String mName;        // method name
        public String[] argNameDesc;  // parameter type descriptors, null if there are none


        /**
         * Renders the return type, name and arguments in Java form without the defining class; for
         * example, return "V", name "run" and arguments "I" and "[Ljava/lang/String;" give "void
         * run(int, java.lang.String[])". A null or empty argument array gives empty parentheses.
         */
        public String getString() {
            StringBuilder sb = new StringBuilder();
            sb.append(descToDot(mReturnTypeDesc));
            sb.append(" ");
            sb.append(mName);
            sb.append("(");
            if (argNameDesc != null) {
                String[] tempArgs = new String[argNameDesc.length];
                int i = 0;
                for (String eachArg : argNameDesc) {
                    tempArgs[i] = descToDot(eachArg);
                    i++;
                }

                StringBuilder builder = new StringBuilder();
                if (tempArgs.length > 0) {
                    builder.append(tempArgs[0]);
                }
                for (i = 1; i < tempArgs.length; i++) {
                    builder.append(", ").append(tempArgs[i]);
                }
                sb.append(builder.toString());
            }
            sb.append(")");
            return sb.toString();
        }
    }


    /**
     * Returns methodRoot, or a new root when it is null, with this file's methods added to the
     * counts. Through isBundleApk, app decides whether class names go through ApkProcessor's
     * mapping file.
     */
    public MethodEntity processDex(RandomAccessFile raf, MethodEntity methodRoot, AppEntity app) throws IOException {
        HeaderItem dexHeader = new HeaderItem();
        // Sets a private static slf4j field through reflection before parsing; any failure, such
        // as slf4j being absent, is printed and parsing goes on.
        try {   //将 LoggerFactory 的 INITIALIZATION_STATE 置为 4
            Class<?> loggerFactory = Class.forName("org.slf4j.LoggerFactory");
            Field stateField = loggerFactory.getDeclaredField("INITIALIZATION_STATE");
            stateField.setAccessible(true);
            stateField.setInt(loggerFactory, 4);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //读文件
        raf.seek(56);//定位到56byte
        // In the dex header the six size and offset words from byte 56 are contiguous, so no seek
        // is needed between these reads.
        dexHeader.mStringIdsSize = BinReader.readInt(raf);//读取stringIdsSize,4byte
        dexHeader.mStringIdsOff = BinReader.readInt(raf);//读取stringIdsOff,4byte
        dexHeader.mTypeIdsSize = BinReader.readInt(raf);//读取typeIdsSize,4byte
        dexHeader.mTypeIdsOff = BinReader.readInt(raf);//读取typeIdsOff,4byte
        dexHeader.mProtoIdsSize = BinReader.readInt(raf);//读取protoIdsSize,4byte
        dexHeader.mProtoIdsOff = BinReader.readInt(raf);//读取protoIdsOff,4byte

        // Offset 88 skips the field id size and offset pair at 80 and 84 and lands on
        // method_ids_size.
        raf.seek(88);
        dexHeader.mMethodIdsSize = BinReader.readInt(raf);
        dexHeader.mMethodIdsOff = BinReader.readInt(raf);
        // 读stringIDs
        String[] stringIds;
        int[] stringIdOff;

        // All four-byte data offsets are read first, because reading each string moves the file
        // pointer away from the id table.
        int count = dexHeader.mStringIdsSize;
        stringIds = new String[count];
        stringIdOff = new int[count];
        raf.seek(dexHeader.mStringIdsOff);
        for (int i = 0; i < count; i++) {
            stringIdOff[i] = BinReader.readInt(raf);
        }
        for (int i = 0; i < count; i++) {
            raf.seek(stringIdOff[i]);
            // String data starts with a ULEB128 length whose bytes have the high bit set except
            // the last, so reading until a non-negative byte consumes the whole field, e.g. both
            // bytes of 0x81 0x01.
            while (raf.readByte() < 0)
                ;  // advance past UTF-16 size, discard
            stringIds[i] = BinReader.readString(raf);
        }
        //读TypeIds
        TypeIdItem[] typeIds;

        count = dexHeader.mTypeIdsSize;
        typeIds = new TypeIdItem[count];
        raf.seek(dexHeader.mTypeIdsOff);
        for (int i = 0; i < count; i++) {
            typeIds[i] = new TypeIdItem();
            typeIds[i].mDescriptorIdx = BinReader.readInt(raf);
        }
        //读ProtoIds
        ProtoIdItem[] protoIds;
        count = dexHeader.mProtoIdsSize;
        protoIds = new ProtoIdItem[count];
        raf.seek(dexHeader.mProtoIdsOff);
        for (int i = 0; i < count; i++) {
            protoIds[i] = new ProtoIdItem();
            protoIds[i].mShortyIdx = BinReader.readInt(raf);
            protoIds[i].mReturnTypeIdx = BinReader.readInt(raf);
            protoIds[i].mParametersOff = BinReader.readInt(raf);
        }

        // convert to in-memory representation
        for (int i = 0; i < count; i++) {
            // An offset of 0 means no parameters; otherwise the type list is a four-byte count
            // followed by two-byte type indices.
            if (protoIds[i].mParametersOff == 0) {
                //mParamsTypes默认为null
                protoIds[i].mParamsTypes = null;
            } else {
                //mParamsTypes只有不为null时才进行初始化,
                raf.seek(protoIds[i].mParametersOff);
                int size = BinReader.readInt(raf);
                protoIds[i].mParamsTypes = new short[size];
                for (int ii = 0; ii < size; ii++) {
                    protoIds[i].mParamsTypes[ii] = BinReader.readShort(raf);
                }
            }
        }
        //读methodIds
        MethodIdItem[] methodIds;
        // Each method id entry is two shorts (class and proto index) followed by a four-byte name
        // index.
        count = dexHeader.mMethodIdsSize;
        methodIds = new MethodIdItem[count];
        raf.seek(dexHeader.mMethodIdsOff);
        for (int i = 0; i < count; i++) {
            methodIds[i] = new MethodIdItem();
            methodIds[i].mClassIdx = BinReader.readShort(raf);
            methodIds[i].mProtoIdx = BinReader.readShort(raf);
            methodIds[i].mNameIdx = BinReader.readInt(raf);
        }
        //转换成格式化api
        MethodSpec[] mSpec;
        mSpec = new MethodSpec[methodIds.length];
        int i = 0;
        for (MethodIdItem methodId : methodIds) {
            mSpec[i] = new MethodSpec();
            // Indices resolve in chains: the class index picks a type id, whose descriptor index
            // picks the string. Masking a short with 0xFFFF reads it as unsigned, so -1 indexes
            // 65535.
            mSpec[i].mClassDesc = stringIds[typeIds[methodId.mClassIdx & 0xFFFF].mDescriptorIdx];
            try {
                // If any index in this chain is out of range, mReturnTypeDesc stays null while the
                // other fields are still filled.
                mSpec[i].mReturnTypeDesc = stringIds[typeIds[protoIds[methodId.mProtoIdx & 0xFFFF].mReturnTypeIdx].mDescriptorIdx];
            } catch (ArrayIndexOutOfBoundsException e) {

            }
            mSpec[i].mName = stringIds[methodId.mNameIdx];
            if (protoIds[methodId.mProtoIdx & 0xFFFF].mParamsTypes != null) {
                mSpec[i].argNameDesc = new String[protoIds[methodId.mProtoIdx & 0xFFFF].mParamsTypes.length];
                int j = 0;
                for (short argType : protoIds[methodId.mProtoIdx & 0xFFFF].mParamsTypes) {
                    mSpec[i].argNameDesc[j] = stringIds[typeIds[argType & 0xFFFF].mDescriptorIdx];
                    j++;
                }
            }
            i++;
        }

        // A new root's id uses the same hash scheme as package nodes, applied to an empty prefix.
        if (methodRoot == null) {
            methodRoot = new MethodEntity();
            methodRoot.setName("root");
            methodRoot.setId(String.valueOf("".hashCode()));
        }
        for (MethodSpec methodSpec : mSpec) {
            String className = descToDot(methodSpec.mClassDesc);
            // Bundle apps skip the mapping; otherwise Retracer maps the dotted name with
            // ApkProcessor's mapping file, and a null result falls back to the descriptor name.
            if (!app.isBundleApk() && ApkProcessor.getMappingFile() != null) {
                className = Retracer.deobfuscate(className, ApkProcessor.getMappingFile());
                if (className == null) { // fall back to the class name from the descriptor
                    className = descToDot(methodSpec.mClassDesc);
                }
            }
            // Every segment but the last becomes a package node, and the class name itself gets
            // none, so "com.a.B" adds one to root, com and a.
            String[] splits = className.split("\\.");
            MethodEntity methodParent = methodRoot;
            StringBuilder sbId = new StringBuilder();
            for (int j = 0; j < (splits.length - 1); j++) {
                String split = splits[j];
                if (sbId.length() == 0) {
                    sbId.append(split);
                } else {
                    sbId.append(".").append(split);
                }
                methodParent.increaseSize(1);
                // Children are matched by simple name under the current parent, so equal names in
                // different packages stay separate nodes; a new node's id hashes the full dotted
                // prefix, e.g. "com.a".
                int pos = methodParent.indexOfChild(split);
                MethodEntity pkgNode;
                if (pos != -1) {
                    pkgNode = methodParent.getChildAt(pos);
                } else {
                    pkgNode = new MethodEntity();
                    pkgNode.setName(split);
                    pkgNode.setId(String.valueOf(sbId.toString().hashCode()));
                    methodParent.addChild(pkgNode);
                }

                methodParent = pkgNode;
            }
            // Counts the innermost package node, or the root for a class with no package, so each
            // node on the path gets one increment per method.
            methodParent.increaseSize(1);
        }
        return methodRoot;
    }

    /**
     * Print a tree of classes indented to represent namespaces.
     */
    private static void printMethods(MethodEntity entity, String indent) {
        // Only the top call, marked by an empty indent, prints the root total; each child is
        // printed with its size and then recursed into with four more spaces.
        if (indent.length() == 0) {
            System.out.println("<root>: " + entity.getSize());
        }
        if (entity.getChildren() != null) {
            for (MethodEntity node : entity.getChildren()) {
                System.out.println(indent + node.getName() + ": " + node.getSize());
                printMethods(node, indent + "    ");
            }
        }
    }

    /**
     * Converts a type descriptor to a dotted name. For example, the input
     * "[Ljava/lang/String;" is converted to "java.lang.String[]" and "I" to "int".
     */
    private static String descToDot(String classNameIn) {
        String className;

        // Leading '[' characters are array dimensions and are added back as "[]" suffixes after
        // the element type is converted.
        int i = 0;
        while (i < classNameIn.length() && classNameIn.charAt(i) == '[') {
            i++;
        }
        if ((classNameIn.length() - i) == 1) { // primitive type, e.g. [[F
            className = getPrimTypeName(classNameIn.charAt(i));
        } else {
            int endIdx = classNameIn.length();
            // "Ljava/lang/String;" loses its L and semicolon before slashes become dots; other
            // forms only have slashes replaced.
            if (endIdx - i >= 2 && classNameIn.charAt(i) == 'L' && classNameIn.charAt(endIdx - 1) == ';') {
                className = classNameIn.substring(i + 1, endIdx - 1);
            } else {
                className = classNameIn;
            }
        }

        // 'classNameIn' not used from here on
        String dotName = className.replace('/', '.');
        StringBuilder builder = new StringBuilder(dotName);
        for (int j = 0; j < i; j++) {
            builder.append("[]");
        }
        return builder.toString();
    }

    /**
     * Maps a dex primitive code to its Java keyword, including V for void return types; any other
     * character throws a RuntimeException.
     */
    private static String getPrimTypeName(char typeChar) {
        String dotName;
        switch (typeChar) {
            case 'B':
                dotName = "byte";
                break;
            case 'C':
                dotName = "char";
                break;
            case 'D':
                dotName = "double";
                break;
            case 'F':
                dotName = "float";
                break;
            case 'I':
                dotName = "int";
                break;
            case 'J':
                dotName = "long";
                break;
            case 'S':
                dotName = "short";
                break;
            case 'V':
                dotName = "void";
                break;
            case 'Z':
                dotName = "boolean";
                break;
            default:
                throw new RuntimeException("wrong primitive type char: '" + typeChar + "'");
        }
        return dotName;
    }
}
