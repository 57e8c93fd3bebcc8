/*
 * Compiles one Java source string in memory with the JDK's javac and returns the bytecode of every
 * class it produces. compile wraps the source in a string-backed file object and hands it to
 * javac. A forwarding file manager sends each class file javac writes into a
 * ByteArrayOutputStream. compile then turns those streams into a map from resource path to bytes.
 * The -classpath comes from getClassPath, which merges java.class.path with the file URLs that
 * addClassPath finds on three class-loader chains.
 */
package com.obmerex.shuffle.upgrade.common.complier.support;

import com.obmerex.shuffle.upgrade.common.complier.Compiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 基于javax.tools(JDK自带javac)的内存编译器, 类路径取自java.class.path及ClassLoader链上的URLClassLoader
 */
public class JdkCompiler implements Compiler {

    private static final Log log = LogFactory.getLog(JdkCompiler.class);

    private final ClassLoader classLoader;

    public JdkCompiler() {
        // Captures the context loader of the constructing thread; compile also adds the context
        // loader of the thread that calls it.
        this(Thread.currentThread().getContextClassLoader());
    }

    public JdkCompiler(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public Map<String, byte[]> compile(String code, ClassLoader pClassLoader) {
        final String className = ClassUtils.getClassName(code);
        if (log.isDebugEnabled()) {
            log.debug("开始编译类" + className);
        }
        // Returns null on a runtime without javac, which becomes the exception below.
        javax.tools.JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            throw new IllegalStateException("当前运行环境没有JDK编译器, 请使用JDK运行或改用JDTCompiler");
        }

        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        StandardJavaFileManager standardManager = compiler.getStandardFileManager(diagnostics, null, Charset.forName("UTF-8"));
        final Map<String, ByteArrayOutputStream> outputs = new LinkedHashMap<String, ByteArrayOutputStream>();
        JavaFileManager fileManager = new ForwardingJavaFileManager<JavaFileManager>(standardManager) {
            public JavaFileObject getJavaFileForOutput(Location location, final String name, JavaFileObject.Kind kind,
                                                       FileObject sibling) {
                // name is the binary class name, so a source with nested class Foo.Bar yields
                // separate outputs for Foo and Foo$Bar.
                return new SimpleJavaFileObject(URI.create("mem:///" + name.replace('.', '/') + kind.extension), kind) {
                    public OutputStream openOutputStream() {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Recorded only when javac opens the stream; a second write for the same
                        // name replaces the earlier buffer.
                        outputs.put(name, out);
                        return out;
                    }
                };
            }
        };

        // --release 8 compiles against the Java 8 API and is a javac option from JDK 9 on; -g
        // keeps debug info and -nowarn drops warnings.
        List<String> options = Arrays.asList("--release", "8", "-encoding", "UTF-8", "-g", "-nowarn",
                "-classpath", getClassPath(pClassLoader));

        JavaFileObject source = new SimpleJavaFileObject(
                URI.create("string:///" + className.replace('.', '/') + JavaFileObject.Kind.SOURCE.extension),
                JavaFileObject.Kind.SOURCE) {
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return code;
            }
        };

        Boolean success;
        try {
            // The file manager is closed whether or not the task succeeds, so its opened jars are
            // released; a close failure is only logged.
            success = compiler.getTask(null, fileManager, diagnostics, options, null, Arrays.asList(source)).call();
        } finally {
            try {
                fileManager.close();
            } catch (Exception e) {
                log.warn("关闭编译文件管理器失败", e);
            }
        }

        // A null result also counts as failure.
        if (!Boolean.TRUE.equals(success)) {
            StringBuilder errors = new StringBuilder();
            for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
                // Warnings and notes are skipped; each error becomes one line such as 第12行:
                // followed by the message in the default locale.
                if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                    errors.append("第").append(diagnostic.getLineNumber()).append("行: ")
                            .append(diagnostic.getMessage(null)).append("\n");
                }
            }
            log.error("编译类" + className + "失败:\n" + errors);
            throw new IllegalStateException("编译类" + className + "失败:\n" + errors);
        }

        // 键为资源路径, 如com/obmerex/shuffle/Foo.class, 与ResourceStoreClassLoader查找类的方式一致
        Map<String, byte[]> classes = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, ByteArrayOutputStream> entry : outputs.entrySet()) {
            // Example: output name com.obmerex.Foo$Bar becomes key com/obmerex/Foo$Bar.class;
            // LinkedHashMap keeps the order javac wrote the classes.
            classes.put(entry.getKey().replace('.', '/') + ".class", entry.getValue().toByteArray());
        }
        return classes;
    }

    /**
     * 类路径: java.class.path加上给定ClassLoader、构造时的ClassLoader及线程上下文ClassLoader链上所有URLClassLoader的URL
     */
    private String getClassPath(ClassLoader pClassLoader) {
        // LinkedHashSet drops a path seen twice and keeps first-seen order, so java.class.path
        // entries come first.
        Set<String> paths = new LinkedHashSet<String>();
        String classPath = System.getProperty("java.class.path");
        if (classPath != null && classPath.length() > 0) {
            paths.addAll(Arrays.asList(classPath.split(File.pathSeparator)));
        }
        addClassPath(paths, pClassLoader);
        addClassPath(paths, classLoader);
        addClassPath(paths, Thread.currentThread().getContextClassLoader());

        // Example: entries a.jar and /x/c.jar join to a.jar:/x/c.jar on Unix; with no entries the
        // result is an empty string.
        StringBuilder result = new StringBuilder();
        for (String path : paths) {
            if (result.length() > 0) {
                result.append(File.pathSeparator);
            }
            result.append(path);
        }
        return result.toString();
    }

    private void addClassPath(Set<String> paths, ClassLoader loader) {
        // Walks from the loader up through each parent; reaching null (or a null loader passed in)
        // ends the walk.
        for (ClassLoader current = loader; current != null; current = current.getParent()) {
            // From JDK 9 on the application loader is not a URLClassLoader, so its entries come
            // only from java.class.path.
            if (current instanceof URLClassLoader) {
                URL[] urls = ((URLClassLoader) current).getURLs();
                for (int i = 0; i < urls.length; i++) {
                    if ("file".equals(urls[i].getProtocol())) {
                        try {
                            // Going through URI decodes escapes, so file:/a%20b/c.jar becomes /a
                            // b/c.jar; non-file URLs were already skipped.
                            paths.add(new File(urls[i].toURI()).getPath());
                        } catch (Exception e) {
                            // If the URL is not a valid URI the raw URL path is used, which keeps
                            // any percent escapes.
                            paths.add(urls[i].getPath());
                        }
                    }
                }
            }
        }
    }
}
